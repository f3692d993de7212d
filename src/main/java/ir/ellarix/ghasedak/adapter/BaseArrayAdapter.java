/*
 * Extends ArrayAdapter with helpers built once per adapter from the given context: its resources,
 * a layout inflater, a size helper and a toast. Subclasses share them through protected fields.
 */
package ir.ellarix.ghasedak.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import ir.ellarix.ghasedak.ui.CustomToast;
import ir.ellarix.ghasedak.util.SizeUtil;

import java.util.List;

public class BaseArrayAdapter<T> extends ArrayAdapter<T> {
	
	protected Context mContext;
	protected Resources res;
	protected SizeUtil sizeUtil;
	protected LayoutInflater inflater;
	protected CustomToast toast;

	public BaseArrayAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
		
		mContext = context;
		
		res = context.getResources();
		sizeUtil = new SizeUtil(mContext);
		
		inflater = LayoutInflater.from(context);
		
		toast = new CustomToast(mContext);
	}

}
