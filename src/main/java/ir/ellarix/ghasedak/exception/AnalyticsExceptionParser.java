/*
 * Turns an uncaught exception into one text line for analytics reporting. getDescription prints
 * the thread name followed by the full stack trace, which it renders into an in-memory writer.
 */
package ir.ellarix.ghasedak.exception;

import android.content.Context;

import com.google.analytics.tracking.android.ExceptionParser;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Analytics exception parser class. This class just implements the {@link ExceptionParser} interface
 */
public class AnalyticsExceptionParser implements ExceptionParser {

	Context	mContext;

	public AnalyticsExceptionParser(Context contex) {
		this.mContext = contex;
	}

	@Override
	public String getDescription(String thread, Throwable throwable) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// printStackTrace writes the exception, its causes and their frames into sw, so the
		// returned string spans many lines.
		throwable.printStackTrace(pw);
		return "Thread: " + thread + ", Exception: " + sw.toString();
	}

	private void startActivity() {
	}

	private void killProccess() {
	}
}
