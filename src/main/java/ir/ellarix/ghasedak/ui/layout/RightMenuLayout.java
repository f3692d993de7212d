/*
 * Shows stored announcements and feedback conversations in the right sliding menu and lets the
 * user send a new message from an embedded text field. Opening the menu reloads both sources and
 * sorts them. Closing it resets the unread feedback count. A send first checks the length, then
 * asks for a feedback category. When connected it goes online through Message.send or
 * Feedback.send. Otherwise it goes by SMS after the user confirms, and the SMS result arrives
 * later as an event bus event. Each successful send stores a local Feedback entry and puts it at
 * the top of the list.
 */
package ir.ellarix.ghasedak.ui.layout;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import de.greenrobot.event.EventBus;

import ir.ellarix.feedback.Announce;
import ir.ellarix.feedback.Conversation;
import ir.ellarix.feedback.Feedback;
import ir.ellarix.feedback.FeedbackCategory;
import ir.ellarix.feedback.listener.FeedbackSendListener;
import ir.ellarix.ghasedak.GlobalApplication;
import ir.ellarix.ghasedak.adapter.RightMenuAdapter;
import ir.ellarix.ghasedak.dialog.AlertDialog;
import ir.ellarix.ghasedak.dialog.BaseDialog;
import ir.ellarix.ghasedak.dialog.FeedbackDialog;
import ir.ellarix.ghasedak.model.entity.Message;
import ir.ellarix.ghasedak.model.listeners.MessageSendListener;
import ir.ellarix.ghasedak.service.SmsSentReceiver;
import ir.ellarix.ghasedak.util.CommonUtil;
import ir.ellarix.ghasedak.util.Menu;
import ir.ellarix.ghasedak.util.NetUtil;
import ir.ellarix.ghasedak.util.SMSUtil;
import ir.ellarix.ghasedak.util.Setting;
import ir.ellarix.ghasedakfree.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * a view shown in drawe menu containing comments received by server
 * 
 */
public class RightMenuLayout extends BaseLayout implements SlidingMenu.OnOpenedListener, SlidingMenu.OnClosedListener
{

	private EditTextLayout mEtViewSendComment;
	private ListView mListComments;
	private LinearLayout mLlSendCommentHolder;

	private List<Conversation> listConversation = new ArrayList<Conversation>();
	private RightMenuAdapter adapter;
	private Menu menu;
	/**
	 * Type given to locally stored entries sent to the message service. It matches the category id
	 * 999 that selects that path.
	 */
	int SmsType = 999;

	public RightMenuLayout(Context context)
	{
		super(context);
		constructor();
	}

	public RightMenuLayout(Context context, Menu menu)
	{
		super(context);
		constructor();

		this.menu = menu;
		// Registers this view for open and close callbacks, so onOpened and onClosed fire. With
		// the one-argument constructor menu stays null and no reload happens on open.
		this.menu.onMenuOpenListener(this);
		this.menu.onMenuClosedListener(this);
	}

	private void constructor()
	{
		inflater.inflate(R.layout.layout_right_menu, this);
		initViews();

		// The adapter is built over listConversation, so edits to that list followed by
		// notifyDataSetChanged show up in the list view.
		adapter = new RightMenuAdapter(mContext, listConversation);
		mListComments.setAdapter(adapter);

		refreshList();

		mEtViewSendComment.setonSubmitClickListener(new onSendMessageSubmitListener());
	}

	public void refreshList()
	{
		// Empties the adapter first so a reload does not append a second copy of every entry.
		adapter.clear();

		try
		{
			// Announcements are added before feedback. If either load throws IOException, only the
			// stack trace is printed and whatever was already added stays in the list.
			listConversation.addAll(Announce.load(mContext));
			listConversation.addAll(Feedback.load(mContext));
			sortList(listConversation);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	protected void sortList(List<Conversation> data)
	{
		// Orders the entries by the string form of their timestamps, larger first. For example
		// "1400000000" comes before "1399999999".
		Collections.sort(data, new SortArrayList());
	}

	public void startSending()
	{
		final String text = mEtViewSendComment.getText().toString().trim();

		// The trimmed length is checked against the limit before the empty check, so an over-long
		// text never reaches the category dialog.
		if (text.length() > Message.MESSAGE_LENGHT_LIMIT)
		{
			toast.showText(R.string.toast_send_text_too_long);
		}
		else
		{
			if (mEtViewSendComment.getText().trim().length() == 0)
			{
				toast.showText(R.string.toast_send_text_is_empty);
			}
			else
			{
				FeedbackDialog dialog = new FeedbackDialog(mContext);
				dialog.show();
				// The dialog hands the chosen FeedbackCategory back as a plain Object on
				// dismissal. It is cast and passed to send.
				dialog.setOnDismissListener(new BaseDialog.OnDismissListener()
				{
					@Override
					public void onDismiss(Object object)
					{
						final FeedbackCategory feedbackCategory = (FeedbackCategory) object;
						send(text, feedbackCategory);
					}
				});

			}
		}
	}

	protected void send(final String text, final FeedbackCategory feedbackCategory)
	{

		// When connected, the send starts at once. When offline, an AlertDialog asks whether to
		// send by SMS, and its dismissal object is a Boolean answer.
		if (NetUtil.isConnected(mContext))
		{
			// send directly
			toast.showText(R.string.toast_send_text_start);
			startSendingSms(text, feedbackCategory);
		}
		else
		{
			// check with dialog
			AlertDialog dialog = new AlertDialog(mContext);
			dialog.setText(R.string.dialog_send_sms_via_sms);
			dialog.show();
			dialog.setOnDismissListener(new BaseDialog.OnDismissListener()
			{
				@Override
				public void onDismiss(Object object)
				{
					boolean isPositive = (Boolean) object;
					if (isPositive)
					{
						toast.showText(R.string.toast_send_text_start);
						startSendingSms(text, feedbackCategory);
					}
				}
			});
		}
	}

	public void startSendingSms(String text, FeedbackCategory feedbackCategory)
	{

		// Connectivity is checked again here, so despite the name this routes to the online path
		// whenever the device is connected.
		if (!NetUtil.isConnected(mContext))
		{
			// send comment/feedback offline way
			sendMessageOfflineWay(text, feedbackCategory);
		}
		else
		{
			// send comment/feedback online way
			sendMessageOnlineWay(text, feedbackCategory);

		}
	}

	public void sendMessageOfflineWay(String text, FeedbackCategory feedbackCategory)
	{
		GlobalApplication app = (GlobalApplication) mContext.getApplicationContext();
		EventBus eventbus = app.getEventBus();
		// Unregistering before registering keeps a single registration. EventBus rejects
		// registering the same subscriber twice, and repeated sends would otherwise do that.
		eventbus.unregister(this);
		eventbus.register(this);

		SMSUtil.SmsDestination desti = SMSUtil.SmsDestination.MESSAGE_SERVICE;

		String message;
		SMSUtil.SmsDestination smsDestination;
		// Category 999 goes to the message service as "imei,text". Any other id goes to the
		// feedback destination as "imei,id,text", so category 3 with "hi" becomes "<imei>,3,hi".
		if (feedbackCategory.getId() == 999)
		{
			message = Setting.getImei(mContext) + "," + text;
			smsDestination = SMSUtil.SmsDestination.MESSAGE_SERVICE;
		}
		else
		{
			message = Setting.getImei(mContext) + "," + feedbackCategory.getId() + "," + text;
			smsDestination = SMSUtil.SmsDestination.FEEDBACK;
		}

		SMSUtil smsHandler = new SMSUtil(mContext);
		// Only starts the SMS. The outcome comes back through onEvent.
		smsHandler.sendSMS(text, message, smsDestination);
	}

	public void sendMessageOnlineWay(final String text, FeedbackCategory feedbackCategory)
	{
		// Category 999 is sent with Message.send and stored with type SmsType. Every other
		// category uses Feedback.send and is stored with type 1.
		if (feedbackCategory.getId() == 999)
		{

			Message.send(mContext, text, new MessageSendListener()
			{
				@Override
				public void onSuccess()
				{
					toast.showText(R.string.toast_send_text_successfull);
					mEtViewSendComment.cleanUpEditText();
					Feedback newFeedback = addMessageToRightSide(text, SmsType);
					// Inserting at index 0 puts the new entry at the top without sorting again.
					listConversation.add(0, newFeedback);
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onError(Throwable error)
				{
					toast.showText(R.string.toast_send_text_failed);
				}

			});

		}
		else
		{

			Feedback.send(mContext, text, 0, feedbackCategory, new FeedbackSendListener()
			{
				@Override
				public void onSuccess()
				{
					toast.showText(R.string.toast_send_text_successfull);
					mEtViewSendComment.cleanUpEditText();
					Feedback newFeedback = addMessageToRightSide(text, 1);
					listConversation.add(0, newFeedback);
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onError(Throwable error)
				{
					toast.showText(R.string.toast_send_text_failed);
				}
			});
		}

	}

	/**
	 * Called by EventBus when an SmsSentListener event is posted. Unregistering first means only
	 * one result is handled per send. A success stores the entry with type SmsType whatever
	 * category was chosen.
	 */
	public void onEvent(SmsSentReceiver.SmsSentListener event)
	{
		((GlobalApplication) mContext.getApplicationContext()).getEventBus().unregister(this);
		if (event.done)
		{
			mEtViewSendComment.cleanUpEditText();
			toast.showText(R.string.toast_send_text_successfull);
			Feedback newFeedback = addMessageToRightSide(event.text, SmsType);
			listConversation.add(0, newFeedback);
			adapter.notifyDataSetChanged();

		}
		else
			toast.showText(R.string.toast_send_text_failed);

	}

	private void initViews()
	{
		mLlSendCommentHolder = (LinearLayout) findViewById(R.id.layout_right_menu_ll_send_comment_holder);

		mListComments = (ListView) findViewById(R.id.layout_right_menu_list_comments);

		// init edittext
		mEtViewSendComment = new EditTextLayout(mContext);
		mEtViewSendComment.setIcon(R.drawable.ic_send_comment);
		mEtViewSendComment.setSubmitText(R.string.send_text);

		mLlSendCommentHolder.addView(mEtViewSendComment);

		mEtViewSendComment.setCounterVisibility(true);
	}

	@Override
	public void onOpened()
	{
		refreshList();
	}

	@Override
	public void onClosed()
	{
		// Runs when the menu closes, so entries seen while it was open stop counting as unread.
		Feedback.resetUnreadFeedbackCount(mContext);
	}

	/**
	 * creates a feedback entry for a sent message and stores it locally
	 * 
	 * 
	 * @param text
	 * @param type
	 * 
	 */
	private Feedback addMessageToRightSide(String text, int type)
	{
		Random rnd = new Random();
		Feedback newFeedback = new Feedback();
		// nextInt gives 0 to 2147483646. Negating and subtracting one gives an id from -2147483647
		// to -1, so local entries always get a negative id.
		newFeedback.setId(-rnd.nextInt(Integer.MAX_VALUE) - 1);
		newFeedback.setTimestamp(CommonUtil.getPhpTimeStamp());
		newFeedback.setText(text);
		newFeedback.setType(type);
		try
		{
			// An IOException is ignored. The entry is still returned and shown, but it is not
			// stored.
			Feedback.insert(mContext, newFeedback);
		}
		catch (IOException e)
		{}
		return newFeedback;
	}

	/**
	 * a click listener responsible to submit a comments to the server
	 * 
	 * 
	 */
	private class onSendMessageSubmitListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			startSending();
		}
	}

	private class SortArrayList implements Comparator<Conversation>
	{

		@Override
		public int compare(Conversation obj1, Conversation obj2)
		{
			// Compares obj2 to obj1, which makes the order descending.
			return (String.valueOf(obj2.getTimestamp())).compareTo(String.valueOf(obj1.getTimestamp()));
		}
	};

	public void setText(String text)
	{
		// Fills the send field with the given text, for example to prefill a message.
		mEtViewSendComment.setText(text);
	}

}
