/*
 * Shows the mail list screen. Inbox mail is fetched from a server over IMAP or POP3 through the
 * sessions held by SyncManager, and sent mail is read from the local MailDb. Startup reads the
 * stored mail id and password, asks for the password through MailPwdDialog when none is stored,
 * and then checks the account with POP3 when Const.MAIL_TYPE is "N" and with IMAP otherwise. The
 * IMAP path runs the account check, the folder count, a fetch by sequence-number range and then
 * setMailList; the POP3 path runs the account check, the message list, one header fetch per
 * message and then setPOP3Mail, which counts arrivals to know when a batch is done. Both paths
 * append MailDbBean rows to the shared Const.inboxMailList, from which the company, cooperation
 * and etc lists are filtered for display, and scrolling to the end of the company list loads the
 * next older batch of 20.
 */
package com.misatro.cncplatform.mail;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.mail.adapter.MailListAdapter;
import com.misatro.cncplatform.mail.db.data.MailDbBean;
import com.misatro.cncplatform.mail.db.service.MailDb;
import com.misatro.cncplatform.property.Const;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.utils.ChosungSearchUtil;
import com.misatro.cncplatform.utils.Func;
import com.misatro.cncplatform.utils.PreferenceUtil;
import com.libmailcore.IMAPFetchMessagesOperation;
import com.libmailcore.IMAPFolderInfoOperation;
import com.libmailcore.IMAPMessage;
import com.libmailcore.IndexSet;
import com.libmailcore.MailException;
import com.libmailcore.MessageHeader;
import com.libmailcore.MessageParser;
import com.libmailcore.OperationCallback;
import com.libmailcore.POPFetchHeaderOperation;
import com.libmailcore.POPFetchMessageOperation;
import com.libmailcore.POPFetchMessagesOperation;
import com.libmailcore.POPMessageInfo;
import com.libmailcore.Range;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.util.TextUtils;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * The fragment is its own listener for the part buttons, list scrolling, item taps, search text
 * and pull-to-refresh, so each of these events lands in a method of this class and shares the
 * fields below.
 */
public class MailListFragment extends Fragment implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, TextWatcher, OnRefreshListener {
	
	private final String TAG = "MailListFragment";
	private Context context;
	private PreferenceUtil mPreference;
	private MailListAdapter mailListAdapter;
	private MailPwdDialog mDialog;
	private EditText mailPwdInput;
	private Spinner mailSubjectSpinner;
	private TextView mailDelBtn;
	private LinearLayout mailPartLayout;
	private Button innerBtn, outerBtn, etcBtn;
	private EditText et_mail_search;
	/**
	 * Spinner labels for the received and sent mailboxes; the selected position becomes mailType,
	 * so their order must match the "0" and "1" checks used throughout the class.
	 */
	String[] subject = { "받은편지함", "보낸편지함" };

	/**
	 * Static selectors read by the list, search and scroll code: mailType "0" shows server inbox
	 * mail and "1" shows rows from MailDb, while mailPart "0", "1" and "2" pick the company,
	 * cooperation or etc filter; init resets both to "0".
	 */
	public static String mailType = "0";
	public static String mailPart = "0";
	/**
	 * When set, the next onResume reloads the list from MailDb for the current type and part and
	 * then clears it, so each setting triggers one reload.
	 */
	public static boolean RESUME_CONDITION = false;

	private ImageView mailSettingImg;
	private View view;
	private ProgressDialog mProgress;
	private MessageParser parser;
	private ListView mailListView;
	/**
	 * Static so it stays reachable after init builds it; completeRefresh checks it for null before
	 * use.
	 */
	public static PullToRefreshLayout ptr_refresh_layout;
	/**
	 * Messages from the latest IMAP fetch; each successful fetch replaces it and setMailList reads
	 * it right after.
	 */
	private List<IMAPMessage> messages;
	private ArrayList<MailDbBean> mailViewList;
	private ArrayList<MailDbBean> companyList;
	private ArrayList<MailDbBean> cooperationList;
	private ArrayList<MailDbBean> etcList;
	/**
	 * POP3 message list in the order the server returned it; the POP3 offset is a position in this
	 * list, while each entry's index() is the server message number used for fetching.
	 */
	private ArrayList<POPMessageInfo> pMessageInfo;

	/**
	 * Inbox count from the IMAP folder info, used to place the first batch at the newest sequence
	 * numbers.
	 */
	private int messageCount = 0;
	/**
	 * Batch sizes for IMAP and POP3 loads; both start at 20 and shrink to the remaining count when
	 * fewer messages are left, and setPOP3Mail compares its counter against the POP3 one.
	 */
	private int loadMessageRange = 20, loadMessagePop3Range = 20;
	private int currentOffset = 1;
	
	/**
	 * Set by onScroll when the last row is on screen and read by onScrollStateChanged to decide
	 * whether to load older mail.
	 */
	private boolean lastItemVisibleFlag = false;
	/**
	 * Guards scroll-triggered loads: set before loadMailFetch or loadPop3MailFetch starts and
	 * cleared when their batch finishes or a fetch fails, so repeated idle scroll events do not
	 * stack loads.
	 */
	private boolean isRunning = false;
	/**
	 * Row count reached by the last scroll, the first visible row plus the visible count; loads
	 * reselect this row after a new adapter is set, which would otherwise show the list from the
	 * top.
	 */
	private int scrollPosition = 0;
	/**
	 * Number of POP3 headers handled in the current batch before the one that ends it; reset to 0
	 * before each batch and advanced by setPOP3Mail.
	 */
	private int count = 0;
	private boolean mLockListView;
	/**
	 * Set by the first failed header fetch in getMailHeaderPop3 so later failures and loop steps
	 * skip their work, and cleared when the disconnect in disconnectClient succeeds.
	 */
	private boolean NOT_STABLE_CONNECTION = false;
	
	/**
	 * Kept as a field so the success callback can read messages() from the operation it started;
	 * each IMAP fetch replaces it.
	 */
	private IMAPFetchMessagesOperation fetchMessagesOp;
	/**
	 * Source of the user data map that turns company sender ids into display names and photo URLs.
	 */
	private Globals mGlobals;
	
	// Sorting index of messages.
	public static final Comparator<MailDbBean> indexCompare = new Comparator<MailDbBean>() {
		public int compare(MailDbBean m1, MailDbBean m2) {
			// Sorts by mail index in descending order, so higher indexes come first; for example
			// indexes 3 and 7 sort as 7, 3.
			return m1.getMailIndex() > m2.getMailIndex() ? -1 : 1;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stored before init because init, the dialogs, the toasts and all the async callbacks use
		// this context.
		this.context = getActivity();
		mGlobals = Globals.getInstance();
		view = inflater.inflate(R.layout.fragment_mail_list, null);

		init(view);
		return view;
	}

	/**
	 * Resets the shared inbox state, builds the views and listeners, then resolves credentials and
	 * starts the first load; the shared lists and Const.CURRENT_MAIL_OFFSET are cleared first so
	 * rows or offsets from an earlier screen are not reused.
	 */
	private void init(View view) {
		if (Const.inboxHashList.size() > 0)
			Const.inboxHashList.clear();
		if (Const.inboxMailList.size() > 0)
			Const.inboxMailList.clear();
		mailPart = "0";
		mailType = "0";
		Const.CURRENT_MAIL_OFFSET = 0;
		// Creates the mailCore folder under external storage if it does not exist yet.
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/mailCore/");
		if (!file.exists()) {
			file.mkdir();
		}
		ptr_refresh_layout = (PullToRefreshLayout) view.findViewById(R.id.ptr_refresh_layout);
		
		// We can now setup the PullToRefreshLayout
		ActionBarPullToRefresh.from(getActivity())
				.allChildrenArePullable()
				.listener(this)
				// We can now complete the setup as desired
				.setup(ptr_refresh_layout);
		// Filtered views over Const.inboxMailList for the three mail parts; companyList,
		// cooperationList and etcList refill them.
		companyList = new ArrayList<MailDbBean>();
		cooperationList = new ArrayList<MailDbBean>();
		etcList = new ArrayList<MailDbBean>();
		// 1) Initialize the Views
		mailSettingImg = (ImageView) view.findViewById(R.id.mailSettingImg);
		mailSettingImg.setOnClickListener(this);

		innerBtn = (Button) view.findViewById(R.id.innerBtn);
		outerBtn = (Button) view.findViewById(R.id.outerBtn);
		etcBtn = (Button) view.findViewById(R.id.etcBtn);
		mailDelBtn = (TextView) view.findViewById(R.id.mailDelBtn);
		et_mail_search = (EditText) view.findViewById(R.id.et_mail_search);
		mailPartLayout = (LinearLayout) view.findViewById(R.id.mailPartLayout);
		mailSubjectSpinner = (Spinner) view.findViewById(R.id.mailSubjectSpinner);
		mailListView = (ListView) view.findViewById(R.id.mailListView);

		// 2) Set the ListView's Adapter
		mailViewList = new ArrayList<MailDbBean>();
		// The first adapter is bound straight to the shared inbox list; later list rebuilds
		// replace it with adapters over the filtered lists.
		mailListAdapter = new MailListAdapter(getActivity(), getActivity(), Const.inboxMailList);
		mailListView.setAdapter(mailListAdapter);

		// 3) Setting Event
		mailListView.setOnItemClickListener(this);
		mailListView.setOnScrollListener(this);

		innerBtn.setOnClickListener(this);
		outerBtn.setOnClickListener(this);
		etcBtn.setOnClickListener(this);
		mailDelBtn.setOnClickListener(this);
		et_mail_search.addTextChangedListener(this);
		innerBtn.setBackgroundResource(R.drawable.mail_sub_btn01);

		// 4) Spinner Setting
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(),
				android.R.layout.simple_spinner_dropdown_item,
				subject);
		mailSubjectSpinner.setAdapter(adapter);
		mailSubjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				((TextView) parent.getChildAt(0)).setTextColor(Color.rgb(255,255,255));
				
				// Get Selected Item index.
				int selectedPosition = mailSubjectSpinner.getSelectedItemPosition();
				Log.i(TAG, "Spinner Position : " + selectedPosition);
				// The spinner position becomes mailType: position 0 restores the part bar with the
				// company button highlighted and refilters the inbox, position 1 hides the part
				// bar and shows sent rows from MailDb.
				mailType = String.valueOf(selectedPosition);
				if (mailType.equals("0")) {
					mailType = "0";
					mailPartLayout.setVisibility(View.VISIBLE);
					innerBtn.setBackgroundResource(R.drawable.mail_sub_btn01);
					outerBtn.setBackgroundResource(R.drawable.mail_sub_btn02);
					etcBtn.setBackgroundResource(R.drawable.mail_sub_btn02);

					companyList();
				}
				else if (mailType.equals("1")) {
					mailType = "1";
					mailPartLayout.setVisibility(View.GONE);
					mailViewList.clear();
					MailDb mailDb = new MailDb(context);
					// Sent mail comes from the local database rather than the server, so
					// pull-to-refresh and scroll loading do nothing for this type.
					mailViewList = mailDb.getMailTypeList(mailType);

					mailListAdapter = new MailListAdapter(getActivity(), getActivity(), mailViewList);
					mailListView.setAdapter(mailListAdapter);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mPreference = PreferenceUtil.getInstance(getActivity());

		// Without a stored mail id, one is built from the user id, "@" and Const.COMPANY_MAIL_CODE
		// and saved, so in both cases Const.MAIL_ID is read back from preferences.
		if (mPreference.getMailId() != null) {
			Const.MAIL_ID = mPreference.getMailId();
		} else {
			mPreference.putUserMailId(mPreference.getUserId() + "@" + Const.COMPANY_MAIL_CODE);
			Const.MAIL_ID = mPreference.getMailId();
		}
		// No stored password means the dialog must collect it first; otherwise the password goes
		// to Const.MAIL_PWD and the login starts only when the device is online.
		if (mPreference.getMailPwd() == null) {
			initMailDialog();
		} else {
			Const.MAIL_PWD = mPreference.getMailPwd();
			if (!Func.isOnline(getActivity())) {
				Toast.makeText(getActivity(), "네트워크 상태를 확인 해 주세요.",
						Toast.LENGTH_SHORT).show();
			} else {
				getLoadingCircleDialog("메일을 가져오는 중입니다.");
				/* 사용자 아이디대로 메일 서버 정보를 불러옴. */
				if (Const.MAIL_TYPE.equals("N"))
					checkPOP3Account();
				else
					checkIMAPAccount();
			}
		}
	}

	/**
	 * Shows the password dialog and handles its answer: a true flag with a non-empty stored
	 * password reinitialises SyncManager and logs in again, a true flag with an empty one clears
	 * the password and reopens the dialog, and false closes the activity.
	 */
	private void initMailDialog() {
		mDialog = new MailPwdDialog(getActivity(), "메일 비밀번호를 입력해주세요.", context);
		mDialog.setOnPasswordListener(new MailPwdDialog.OnPasswordListener() {
			@Override
			public void onPassword(boolean loginFlag) {
				if (loginFlag) {
					if (mPreference.getMailPwd() != null && mPreference.getMailPwd().length() > 0) {
						SyncManager.init();
						if (!Func.isOnline(getActivity())) {
							Toast.makeText(getActivity(), "네트워크 상태를 확인 해 주세요.", Toast.LENGTH_SHORT).show();
						} else {
							getLoadingCircleDialog("메일을 가져오는 중입니다.");
							/* 사용자 아이디대로 메일 서버 정보를 불러옴. */
							if (Const.MAIL_TYPE.equals("N"))
								checkPOP3Account();
							else
								checkIMAPAccount();
						}
					} else {
						// 비밀번호 잘못 된 경우.
						Toast.makeText(getActivity(), "비밀번호를 정확히 입력해주세요.",
								Toast.LENGTH_SHORT).show();
						// Both the stored and the in-memory password are cleared so the reopened
						// dialog starts from nothing.
						mPreference.putUserMailPwd(null);
						Const.MAIL_PWD = null;
						mDialog.show();
					}
				} else {
					getActivity().finish();
				}
			}
		});
		mDialog.show();
	}

	/**
	 * POP3 Login Operation.
	 */
	private void checkPOP3Account() {
		// The POP3 offset is reset before getMailHeaderPop3 recomputes it from the fresh message
		// list; a failed check clears the password and reopens the dialog, so a wrong password
		// loops back to input.
		SyncManager.singleton().pSession.checkAccountOperation().start(new OperationCallback() {
			@Override
			public void succeeded() {
				Log.i(TAG, "Success");
				Const.CURRENT_POP3_MAIL_OFFSET = 0;
				getMailHeaderPop3();
			}

			@Override
			public void failed(MailException e) {
				if (mProgress != null)
					mProgress.dismiss();
				e.printStackTrace();
				Toast.makeText(context, "계정정보가 잘못 되었습니다. 다시 시도해주세요", Toast.LENGTH_SHORT).show();
				mPreference.putUserMailPwd(null);
				Const.MAIL_PWD = null;
				initMailDialog();
			}
		});
	}

	/**
	 * IMAP Login Operation.
	 */
	private void checkIMAPAccount() {
		// A successful IMAP check moves on to getMailCount, which sizes the first batch; failure
		// is handled the same way as in the POP3 check.
		SyncManager.singleton().session.checkAccountOperation().start(new OperationCallback() {
			@Override
			public void succeeded() {
				Log.i(TAG, "Success");
				getMailCount();
			}

			@Override
			public void failed(MailException e) {
				if (mProgress != null)
					mProgress.dismiss();
				e.printStackTrace();
				Toast.makeText(context, "계정정보가 잘못 되었습니다. 다시 시도해주세요", Toast.LENGTH_SHORT).show();
				mPreference.putUserMailPwd(null);
				Const.MAIL_PWD = null;
				initMailDialog();
			}
		});
	}

	/**
	 * Fetches the first IMAP batch starting at Const.CURRENT_MAIL_OFFSET with loadMessageRange as
	 * the range length, both set by getMailCount; for 50 messages that is Range(31, 20). On
	 * success setMailList appends the messages to the shared list and redraws.
	 */
	private void initMailFetch() {
		// Fetch mail list Operation. 47 is the IMAPMessagesRequestKind flag mask.
		fetchMessagesOp = SyncManager.singleton().session.fetchMessagesByNumberOperation("INBOX",
				47,
				IndexSet.indexSetWithRange(new Range(Const.CURRENT_MAIL_OFFSET, loadMessageRange)));
		fetchMessagesOp.start(new OperationCallback() {
			@Override
			public void succeeded() {
				messages = fetchMessagesOp.messages();
				setMailList();
				completeRefresh();
			}

			@Override
			public void failed(MailException e) {
				e.printStackTrace();
				if (mProgress != null)
					mProgress.dismiss();
				completeRefresh();
			}
		});
	}

	/**
	 * Loads the next older IMAP batch below Const.CURRENT_MAIL_OFFSET when the user scrolls to the
	 * end; each branch clears isRunning and ends the refresh whether the fetch works or fails.
	 */
	private void loadMailFetch() {
		// An offset of 1 or less means the oldest sequence number is already loaded, so the load
		// ends with a toast instead of a fetch.
		if (Const.CURRENT_MAIL_OFFSET <= 1) {
			Toast.makeText(context, "더이상 가져올 메일이 없습니다.", Toast.LENGTH_SHORT).show();
			isRunning = false;
			completeRefresh();
			if (mProgress != null) mProgress.dismiss();
		} else {
			loadMessageRange = 20;
			// Chooses between a final partial batch and a full one. Example: offset 31 gives 31 -
			// 20 - 1 = 10, so Range(10, 20) is fetched and the offset becomes 10; next time 10 -
			// 21 is below 1, so Range(1, 8) is fetched and the offset becomes 1, and the scroll
			// after that reports no more mail.
			if ((Const.CURRENT_MAIL_OFFSET - loadMessageRange - 1) < 1) {
				fetchMessagesOp = SyncManager.singleton().session.fetchMessagesByNumberOperation("INBOX",
						47,
						IndexSet.indexSetWithRange(new Range(1, Const.CURRENT_MAIL_OFFSET - 1 - 1)));
				fetchMessagesOp.start(new OperationCallback() {
					@Override
					public void succeeded() {
						messages = fetchMessagesOp.messages();
						setMailList();
						// The partial batch reaches sequence 1, so the next scroll stops at the
						// offset check.
						Const.CURRENT_MAIL_OFFSET = 1;
						
						isRunning = false;
						completeRefresh();
						// setMailList swapped the adapter through companyList, so the list is
						// moved back to where the user had scrolled.
						mailListView.setSelection(scrollPosition);
					}

					@Override
					public void failed(MailException e) {
						e.printStackTrace();
						isRunning = false;
						completeRefresh();
						if (mProgress != null)
							mProgress.dismiss();
					}
				});
			} else {
				loadMessageRange = 20;
				fetchMessagesOp = SyncManager.singleton().session.fetchMessagesByNumberOperation("INBOX",
								47,
								IndexSet.indexSetWithRange(
										new Range(Const.CURRENT_MAIL_OFFSET - loadMessageRange - 1, loadMessageRange)));
				fetchMessagesOp.start(new OperationCallback() {
					@Override
					public void succeeded() {
						messages = fetchMessagesOp.messages();
						setMailList();
						// The offset moves down only after a successful fetch, so a failed fetch
						// is retried from the same place on the next scroll.
						Const.CURRENT_MAIL_OFFSET = Const.CURRENT_MAIL_OFFSET
								- loadMessageRange - 1;
						isRunning = false;
						completeRefresh();
						mailListView.setSelection(scrollPosition);
					}

					@Override
					public void failed(MailException e) {
						e.printStackTrace();
						if (mProgress != null)
							mProgress.dismiss();
						isRunning = false;
						completeRefresh();
					}
				});
			}
		}
	}
	
	/**
	 * Loads the next older POP3 batch by walking pMessageInfo positions downward from
	 * Const.CURRENT_POP3_MAIL_OFFSET and starting one header fetch per position; setPOP3Mail
	 * closes the batch and lowers the offset by 20, and a negative offset means position 0 was
	 * already loaded.
	 */
	private void loadPop3MailFetch() {
		if (Const.CURRENT_POP3_MAIL_OFFSET < 0) {
			Toast.makeText(context, "더이상 가져올 메일이 없습니다.", Toast.LENGTH_SHORT).show();
			isRunning = false;
			completeRefresh();
			if (mProgress != null) mProgress.dismiss();
		} else {
			loadMessagePop3Range = 20;
			// Fewer than 20 positions left shrinks the batch so setPOP3Mail's count target
			// matches. Example with 45 messages: the first batch leaves offset 24, this load walks
			// 24 down to 5 and leaves 4, the next walks 4 down to 0 with a range of 5 and leaves
			// -16, and the scroll after that reports no mail.
			if ((Const.CURRENT_POP3_MAIL_OFFSET - loadMessagePop3Range) < 0) {
				loadMessagePop3Range = Const.CURRENT_POP3_MAIL_OFFSET + 1;
				count = 0;
				for (int i = Const.CURRENT_POP3_MAIL_OFFSET; i >= 0; i--) {
					final POPFetchHeaderOperation headerOp =
							SyncManager.singleton().pSession.fetchHeaderOperation(pMessageInfo.get(i).index());
					// The info is captured in a final local so the async callback reports the uid
					// and server index of this position, not of whatever i holds later.
					final POPMessageInfo popMessageInfo = pMessageInfo.get(i);
					headerOp.start(new OperationCallback() {
						@Override
						public void succeeded() {
							MessageHeader header = headerOp.header();
							// A header without a sender or with an empty subject is fetched again
							// as a whole message; either path ends in setPOP3Mail, which counts
							// toward the batch.
							if (header.from() != null) {
								if (header.subject().length() > 0) {
									setPOP3Mail(header, popMessageInfo.uid(), popMessageInfo.index());
								} else {
									/* Empty Subject Issue */
									getEmptyHeaderPOP3(popMessageInfo.index(), popMessageInfo.uid());
								}
							} else {
								/* Error NPE */
								getEmptyHeaderPOP3(popMessageInfo.index(), popMessageInfo.uid());
							}
						}

						@Override
						public void failed(MailException e) {
							if (mProgress != null) mProgress.dismiss();
							// Clearing the busy flag lets a later scroll start another load.
							isRunning = false;
							completeRefresh();
							Log.i(TAG, "" + e.getMessage());
						}
					});
				}
			} else {
				loadMessageRange = 20;
				count = 0;
				for (int i = Const.CURRENT_POP3_MAIL_OFFSET; i >= (Const.CURRENT_POP3_MAIL_OFFSET
						- loadMessagePop3Range + 1); i--) {
					final POPFetchHeaderOperation headerOp =
							SyncManager.singleton().pSession.fetchHeaderOperation(pMessageInfo.get(i).index());
					final POPMessageInfo popMessageInfo = pMessageInfo.get(i);
					headerOp.start(new OperationCallback() {
						@Override
						public void succeeded() {
							MessageHeader header = headerOp.header();
							if (header.from() != null) {
								if (header.subject().length() > 0) {
									setPOP3Mail(header, popMessageInfo.uid(), popMessageInfo.index());
								} else {
									/* Empty Subject Issue */
									getEmptyHeaderPOP3(popMessageInfo.index(), popMessageInfo.uid());
								}
							} else {
								/* Error NPE */
								getEmptyHeaderPOP3(popMessageInfo.index(), popMessageInfo.uid());
							}
						}

						@Override
						public void failed(MailException e) {
							if (mProgress != null) mProgress.dismiss();
							isRunning = false;
							completeRefresh();
							Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}
	}

	/**
	 * Fetches the POP3 message list into pMessageInfo, clears the shared inbox lists, and starts
	 * header fetches for the newest batch at the end of that list; with no messages it only
	 * reports an empty mailbox.
	 */
	private void getMailHeaderPop3() {
		final POPFetchMessagesOperation popMsgFetchOp =
				SyncManager.singleton().pSession.fetchMessagesOperation();
		popMsgFetchOp.start(new OperationCallback() {
			@Override
			public void succeeded() {
				Log.i(TAG, "Fetch Operation success");
				pMessageInfo = new ArrayList<POPMessageInfo>();
				pMessageInfo.addAll(popMsgFetchOp.messages());
				loadMessagePop3Range = 20;
				if (pMessageInfo.size() > 0) {
					// The old shared lists are cleared and the batch is counted from zero. With 20
					// or more messages the offset is the last list position. With fewer, the range
					// shrinks to the message count so the single batch covers them all.
					count = 0;
					if (Const.inboxMailList.size() > 0)
						Const.inboxMailList.clear();
					if (Const.inboxHashList.size() > 0)
						Const.inboxHashList.clear();
					// Example: 30 messages give offset 29 and range 20, so positions 29 down to 10
					// are fetched; 7 messages give offset 6 and range 7, so positions 6 down to 0.
					if (pMessageInfo.size() > (loadMessagePop3Range - 1)) {
						Const.CURRENT_POP3_MAIL_OFFSET = pMessageInfo.size() - 1;
					} else {
						Const.CURRENT_POP3_MAIL_OFFSET = pMessageInfo.size() - 1;
						loadMessagePop3Range = pMessageInfo.size();
					}

					int position = Const.CURRENT_POP3_MAIL_OFFSET;
					// The loop bound uses the values set above, so each position from the offset
					// down to offset - range + 1 is visited once.
					while (position >= Const.CURRENT_POP3_MAIL_OFFSET - loadMessagePop3Range + 1) {
						// Once a failure has set the flag, the remaining positions start no fetch,
						// since disconnectClient will reload everything.
						if (!NOT_STABLE_CONNECTION) {
							final POPFetchHeaderOperation headerOp =
									SyncManager.singleton().pSession.fetchHeaderOperation(pMessageInfo.get(position).index());
							final POPMessageInfo popMessageInfo = pMessageInfo.get(position);
							headerOp.start(new OperationCallback() {
								@Override
								public void succeeded() {
									MessageHeader header = headerOp.header();
									if (header.from() != null) {
										if (header.subject().length() > 0) {
											setPOP3Mail(header, popMessageInfo.uid(), popMessageInfo.index());
										} else {
											/* Empty Subject Issue */
											getEmptyHeaderPOP3(popMessageInfo.index(), popMessageInfo.uid());
										}
									} else {
										/* Error NPE */
										getEmptyHeaderPOP3(popMessageInfo.index(), popMessageInfo.uid());
									}
								}

								@Override
								public void failed(MailException e) {
									// Marks the connection as unstable, then disconnects; a
									// successful disconnect restarts the whole load from the
									// account check. Only the batch's first failure does so.
									if (NOT_STABLE_CONNECTION) return;
									NOT_STABLE_CONNECTION = true;
									if (mProgress != null) mProgress.dismiss();
									completeRefresh();
									Log.i(TAG, "" + e.getMessage());
									disconnectClient();
								}
							});
						}
						position--;
					}
				} else {
					Toast.makeText(context, "메일이 없습니다.", Toast.LENGTH_SHORT).show();
					completeRefresh();
				}
			}

			@Override
			public void failed(MailException e) {
				if (mProgress != null) mProgress.dismiss();
				completeRefresh();
				Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
				// A failed list fetch also disconnects, and a successful disconnect starts the
				// whole login and load over.
				disconnectClient();
			}
		});
	}

	// Empty Subject Issue.
	// Fetch message Obj to get Subject
	private void getEmptyHeaderPOP3(final int index, final String uid) {
		// Downloads the full message by its server index, parses it with MessageParser, and passes
		// the parsed header to setPOP3Mail with the original uid and index, so the row and the
		// batch count are handled as if the header fetch had worked.
		final POPFetchMessageOperation popFetchMessageOperation =
				SyncManager.singleton().pSession.fetchMessageOperation(index);
		popFetchMessageOperation.start(new OperationCallback() {
			@Override
			public void succeeded() {
				byte[] data = popFetchMessageOperation.data();
				parser = MessageParser.messageParserWithData(data);
				setPOP3Mail(parser.header(), uid, index);
			}
			@Override
			public void failed(MailException e) {
				if (mProgress != null)
					mProgress.dismiss();
				completeRefresh();
				Log.i(TAG, "" + e.getMessage());
			}
		});
	}

	/**
     * Set Company Mail list.
     */
    private void companyList() {
        // Rebuilds the company list from Const.inboxMailList by part code "0" and sorts it by
        // descending mail index, so batches appended later still land in index order. An empty
        // shared list leaves the current adapter and rows as they are.
        if (Const.inboxMailList.size() > 0) {
            if (companyList.size() > 0) {
                companyList.clear();
            }
            mailPartLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < Const.inboxMailList.size(); i++) {
                if (Const.inboxMailList.get(i).getMailPart().equals("0")) {
                    companyList.add(Const.inboxMailList.get(i));
                }
            }
            /** Index based sort in companyList ArrayList */
            Collections.sort(companyList, indexCompare);
            mailListAdapter = new MailListAdapter(getActivity(), getActivity(), companyList);
            mailListView.setAdapter(mailListAdapter);
        }
    }

    /**
     * Set Cooperation Mail list.
     */
    private void cooperationList() {
        // Same filter for part "1", but without sorting, so rows keep the order in which they were
        // appended to the shared list.
        if (Const.inboxMailList.size() > 0) {
            if (cooperationList.size() > 0) {
                cooperationList.clear();
            }
            mailPartLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < Const.inboxMailList.size(); i++) {
                if (Const.inboxMailList.get(i).getMailPart().equals("1")) {
                    cooperationList.add(Const.inboxMailList.get(i));
                }
            }
            mailListAdapter = new MailListAdapter(getActivity(), getActivity(), cooperationList);
            mailListView.setAdapter(mailListAdapter);
        }
    }

    /**
     * Set ETC Mail list.
     */
    private void etcList() {
        // Same filter for part "2", also kept in append order.
        if (Const.inboxMailList.size() > 0) {
            if (etcList.size() > 0) {
                etcList.clear();
            }
            mailPartLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < Const.inboxMailList.size(); i++) {
                if (Const.inboxMailList.get(i).getMailPart().equals("2")) {
                    etcList.add(Const.inboxMailList.get(i));
                }
            }
            mailListAdapter = new MailListAdapter(getActivity(), getActivity(), etcList);
            mailListView.setAdapter(mailListAdapter);
        }
    }

	/**
	 * Handles three one-shot flags: RESUME_CONDITION reloads the list from MailDb,
	 * Const.CHANGE_PASSWORD_CASE reopens the password dialog, and Const.CHANGE_MAIL_SETTING
	 * reinitialises SyncManager and logs in again; each flag is cleared so it acts once.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "Distance : resume");
		if (RESUME_CONDITION) {
			mailViewList.clear();
			MailDb mailDb = new MailDb(context);
			mailViewList = mailDb.getMailPartList(mailType, mailPart);

			mailListAdapter = new MailListAdapter(getActivity(), getActivity(), mailViewList);
			mailListView.setAdapter(mailListAdapter);
			RESUME_CONDITION = false;
		}
		if (Const.CHANGE_PASSWORD_CASE) {
			initMailDialog();
			Const.CHANGE_PASSWORD_CASE = false;
		}
		if (Const.CHANGE_MAIL_SETTING) {
			// The flag is cleared before the login starts, so a resume during loading does not
			// start a second login.
			Const.CHANGE_MAIL_SETTING = false;
			mailViewList.clear();
			mailListAdapter.notifyDataSetChanged();
			SyncManager.init();
			getLoadingCircleDialog("메일을 가져오는 중입니다.");
			/* 사용자 아이디대로 메일 서버 정보를 불러옴. */
			if (Const.MAIL_TYPE.equals("N"))
				checkPOP3Account();
			else
				checkIMAPAccount();
		}
	}

	/**
	 * Mail Type
	 * On Click.
	 */
	public void onClick(View v) {
		// Each part button stores its code in mailPart, highlights itself with mail_sub_btn01,
		// dims the other two and then refilters the inbox; mailPart also steers search and scroll
		// loading.
		if (v.getId() == R.id.innerBtn) {
			mailPart = "0";
			innerBtn.setBackgroundResource(R.drawable.mail_sub_btn01);
			outerBtn.setBackgroundResource(R.drawable.mail_sub_btn02);
			etcBtn.setBackgroundResource(R.drawable.mail_sub_btn02);

			companyList();
		} else if (v.getId() == R.id.outerBtn) {
			mailPart = "1";
			innerBtn.setBackgroundResource(R.drawable.mail_sub_btn02);
			outerBtn.setBackgroundResource(R.drawable.mail_sub_btn01);
			etcBtn.setBackgroundResource(R.drawable.mail_sub_btn02);

			cooperationList();
		} else if (v.getId() == R.id.etcBtn) {
			mailPart = "2";
			innerBtn.setBackgroundResource(R.drawable.mail_sub_btn02);
			outerBtn.setBackgroundResource(R.drawable.mail_sub_btn02);
			etcBtn.setBackgroundResource(R.drawable.mail_sub_btn01);

			etcList();
		} else if (v.getId() == R.id.mailSettingImg) {
			Intent mailSetting = new Intent(context, MailSettingActivity.class);
			startActivity(mailSetting);
		}
	}

	/**
	 * Load more. ListView when the end of a scroll event is occured.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 화면에 리스트의 마지막 아이템이 보여지는지 체크
		lastItemVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
		// scrollPosition is the row just past the last visible one; with 15 as the first visible
		// row and 6 visible rows out of 20 it is 21, and the end flag above is true since 21 >=
		// 20.
		scrollPosition = firstVisibleItem + visibleItemCount;
	}

	/**
	 * Loads older mail only when scrolling stops at the end of the inbox company list and no load
	 * is running; isRunning is set first so further idle events are ignored until the load clears
	 * it.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 화면이 정지 상태 이고 리스트의 마지막 아이템이 보여졌을때
		if (scrollState == SCROLL_STATE_IDLE && lastItemVisibleFlag && !isRunning
				&& mailType.equals("0") && mailPart.equals("0")) {
			isRunning = true;
			getLoadingCircleDialog("메일을 가져오는 중입니다.");
			// Const.MAIL_TYPE "N" selects POP3 and any other value IMAP, as in the login paths.
			if (Const.MAIL_TYPE.equals("N"))
				loadPop3MailFetch();
			else
				loadMailFetch();
		}
	}

	/**
	 * Moving to MailDetailActivity
	 * when item clicked in mail list.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Passes the tapped row's fields to MailDetailActivity as extras; for the inbox it also
		// sets SyncManager's currentMessage from Const.inboxHashList by uid, which setMailList
		// fills with IMAP messages and setPOP3Mail does not touch.
		MailDbBean listviewdata = (MailDbBean) parent.getItemAtPosition(position);
		Intent senderIntent = new Intent(context, MailDetailActivity.class);
		senderIntent.putExtra("sender", listviewdata.getMailSender());
		senderIntent.putExtra("subject", listviewdata.getMailTitle());
		senderIntent.putExtra("time", listviewdata.getMailTime());
		senderIntent.putExtra("messageId", listviewdata.getMailId());
		senderIntent.putExtra("index", listviewdata.getMailIndex());
		senderIntent.putExtra("content", listviewdata.getMailContent());
		senderIntent.putExtra("uid", listviewdata.getMailUid());
		if (mailType.equals("0")) {
			SyncManager.singleton().currentMessage = Const.inboxHashList.get(listviewdata.getMailUid());
		}
		startActivity(senderIntent);
	}

	/**
	 * Loading Dialog
	 * @param message
	 */
	private void getLoadingCircleDialog(String message) {
		// Each call creates a new cancelable spinner dialog and replaces mProgress, so callbacks
		// that dismiss mProgress close the latest one.
		mProgress = new ProgressDialog(context);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setMessage(message);
		mProgress.setCancelable(true);
		mProgress.setProgress(0);
		mProgress.setMax(100);
		mProgress.show();
	}

	/**
	 * Keypad Hide method.
	 */
	private void keypadHide() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mailPwdInput.getWindowToken(), 0);
	}

	/**
	 * Fetch Mail Operation .
	 */
	private void getMailCount() {
		// Reads the INBOX message count and places the first batch at the newest sequence numbers:
		// 50 messages give offset 50 - 20 + 1 = 31 with range 20, while 7 messages give offset 1
		// with range 7. The shared lists are cleared before initMailFetch refills them, which also
		// makes pull-to-refresh a full reload.
		final IMAPFolderInfoOperation inboxFolderInfo = SyncManager.singleton().session.folderInfoOperation("INBOX");
		inboxFolderInfo.start(new OperationCallback() {
			@Override
			public void succeeded() {
				messageCount = inboxFolderInfo.info().messageCount();

				loadMessageRange = 20;

				if (messageCount > 0) {
					if (Const.inboxMailList.size() > 0)
						Const.inboxMailList.clear();
					if (Const.inboxHashList.size() > 0)
						Const.inboxHashList.clear();
					if (messageCount > (loadMessageRange - 1)) {
						Const.CURRENT_MAIL_OFFSET = messageCount - loadMessageRange + 1;
					} else {
						loadMessageRange = messageCount;
						Const.CURRENT_MAIL_OFFSET = 1;
					}
					initMailFetch();
				} else {
					Toast.makeText(context, "메일이 없습니다.", Toast.LENGTH_SHORT).show();
					completeRefresh();
				}
			}

			@Override
			public void failed(MailException e) {
				e.printStackTrace();
				completeRefresh();
				Toast.makeText(context, "메일서버와 통신이 불안정합니다. 다시 시도해 주세요", Toast.LENGTH_SHORT).show();
				if (mProgress != null)
					mProgress.dismiss();
			}
		});
	}

	/**
	 * Turns the fetched IMAP messages into MailDbBean rows, walking the list from its end so later
	 * entries are appended first, and stores each message in Const.inboxHashList for the detail
	 * screen. Afterwards the company list is rebuilt and the loading dialog closed.
	 */
	private void setMailList() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		List<String> institute = Const.clientCompanyName;

		for (int i = messages.size() - 1; i >= 0; i--) {
			MailDbBean data = new MailDbBean();
			data.setMailUid("" + messages.get(i).uid());
			data.setMailId(messages.get(i).header().messageID());
			data.setMailIndex((int) messages.get(i).sequenceNumber());
			// The company check below reads the sender field, while the fallback name comes from
			// the from field; a company sender whose local part is in the user data map is shown
			// with that user's name.
			data.setMailSender(messages.get(i).header().from().mailbox());

			/* Mail Introducer Info. */
			if (messages.get(i).header().sender().mailbox().indexOf("@" + Const.COMPANY_MAIL_CODE) > -1) {
				if (mGlobals.getUserDataMap().get(messages.get(i).header().sender().mailbox().split("@")[0]) != null) {
					data.setMailSenderName(mGlobals.getUserDataMap().get(messages.get(i).header().sender().mailbox().split("@")[0]).getUserNm());
				} else {
					data.setMailSenderName(messages.get(i).header().from().displayName());
				}
			} else {
				data.setMailSenderName(messages.get(i).header().from().displayName());
			}

			data.setMailType("0"); // 보낸,받은 번호 저장.
			// Mail part codes: "0" for a sender containing "@" + Const.COMPANY_MAIL_CODE, "1" for a sender containing
			// any name in Const.clientCompanyName, and "2" for everything else.
			if (messages.get(i).header().from().mailbox().indexOf("@" + Const.COMPANY_MAIL_CODE) > -1) {
				data.setMailPart("0"); // 사내,협업,스팸 번호 저장.
			} else {
				data.setMailPart("2"); // 사내,협업,스팸 번호 저장.
				// Any matching client name sets part "1" and the loop does not stop early, so one
				// match is enough to move a row out of etc.
				for (String item : institute) {
					if (messages.get(i).header().from().mailbox().indexOf(item) > -1) {
						data.setMailPart("1"); // 사내,협업,스팸 번호 저장.
					}
				}
			}
			if (messages.get(i).header().subject().length() <= 0) {
				//empty header
				data.setMailTitle("[]"); // 메일제목
			} else {
				data.setMailTitle(messages.get(i).header().subject()); // 메일제목
			}
			data.setMailReceiver(messages.get(i).header().to().toString()); // 받는
																			// 사람.
			data.setMailReceiverName("");
			data.setMailContent("");
			// Dates are formatted as yyyy-MM-dd HH:mm in the device's default time zone.
			data.setMailTime(formatter
					.format(Long.valueOf(messages.get(i).header().date().getTime()))); // 보낸
																						// 날짜.
			data.setMailChecked("0"); // 확인 여부.

			if (messages.get(i).header().cc() != null) {
				data.setMailRelationMember(messages.get(i).header().cc().toString()); // 참조.
			} else {
				data.setMailRelationMember("");
			}
			data.setMailPhotoUrl("");
			// Company senders found in the user data map get that user's file URL as photo; all
			// others keep the empty URL set above.
			if (messages.get(i).header().from().mailbox().indexOf("@" + Const.COMPANY_MAIL_CODE) > -1) {
				if (mGlobals.getUserDataMap().get(messages.get(i).header().from().mailbox().split("@")[0]) != null) {
					data.setMailPhotoUrl(mGlobals.getUserDataMap().get(messages.get(i).header().from().mailbox().split("@")[0]).getFile_url());
				}
			}
			Const.inboxMailList.add(data);
			// The key is the uid as a string, the same value stored by setMailUid above, so
			// onItemClick can find the message from its row.
			Const.inboxHashList.put("" + messages.get(i).uid(),	messages.get(i));
		}
		companyList();
		mailListAdapter.notifyDataSetChanged();
		if (mProgress != null)
			mProgress.dismiss();
	}

	/**
	 * Builds one inbox row from a POP3 header with the same name, part and photo rules as
	 * setMailList, but uses the from address for the company name test and stores the POP3 server
	 * index as the mail index, so the descending sort orders rows by server number.
	 */
	private void setPOP3Mail(MessageHeader mailHeader, String uid, int position) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		List<String> institute = Const.clientCompanyName;
		
		MailDbBean data = new MailDbBean();
		data.setMailUid(uid);
		data.setMailId(mailHeader.messageID());
		data.setMailIndex(position);
		data.setMailSender(mailHeader.from().mailbox());

		/* Mail Introducer Info. */
		if (mailHeader.from().mailbox().indexOf("@" + Const.COMPANY_MAIL_CODE) > -1) {
			if (mGlobals.getUserDataMap().get(mailHeader.from().mailbox().split("@")[0]) != null) {
				data.setMailSenderName(mGlobals.getUserDataMap().get(mailHeader.from().mailbox().split("@")[0]).getUserNm());
			} else {
				data.setMailSenderName(mailHeader.from().displayName());
			}
		} else {
			data.setMailSenderName(mailHeader.from().displayName());
		}

		data.setMailType("0"); // 보낸,받은 번호 저장.
		if (mailHeader.from().mailbox().indexOf("@" + Const.COMPANY_MAIL_CODE) > -1) {
			data.setMailPart("0"); // 사내,협업,스팸 번호 저장.
		} else {
			data.setMailPart("2"); // 사내,협업,스팸 번호 저장.
			for (String item : institute) {
				if (mailHeader.from().mailbox().indexOf(item) > -1) {
					data.setMailPart("1"); // 사내,협업,스팸 번호 저장.
				}
			}
		}
		if (mailHeader.subject().length() <= 0) {
			//empty header
			data.setMailTitle("[]"); // 메일제목
		} else {
			data.setMailTitle(mailHeader.subject()); // 메일제목
		}
		data.setMailReceiver(mailHeader.to().toString()); // 받는 사람.
		data.setMailReceiverName("");
		data.setMailContent("");
		data.setMailTime(formatter
				.format(Long.valueOf(mailHeader.date().getTime()))); // 보낸
																	// 날짜.
		data.setMailChecked("0"); // 확인 여부.

		if (mailHeader.cc() != null) {
			data.setMailRelationMember(mailHeader.cc().toString()); // 참조.
		} else {
			data.setMailRelationMember("");
		}
		data.setMailPhotoUrl("");
		if (mailHeader.from().mailbox().indexOf("@" + Const.COMPANY_MAIL_CODE) > -1) {
			if (mGlobals.getUserDataMap().get(mailHeader.from().mailbox().split("@")[0]) != null) {
				data.setMailPhotoUrl(mGlobals.getUserDataMap().get(mailHeader.from().mailbox().split("@")[0]).getFile_url());
			}
		}
		Const.inboxMailList.add(data);
		// Header callbacks arrive asynchronously, so a batch ends on its last arrival: with a
		// range of 20 the first 19 calls raise count from 0 to 19 and the 20th sees 19 and
		// finishes, moving the offset down by 20 and redrawing the company list.
		if (count == loadMessagePop3Range - 1) {
			if (mProgress != null)
				mProgress.dismiss();
			
			isRunning = false;
			completeRefresh();
			Const.CURRENT_POP3_MAIL_OFFSET -= 20;
			companyList();
			if (mailViewList.size() > 20) {
				mailListView.setSelection(scrollPosition);
			}
		} else {
			count++;
		}
	}

	// Search EditText.
	@Override
	public void onTextChanged(CharSequence cs, int start, int before, int count) {
		// Filters the list for the current type and part on each text change. Inbox rows match on
		// sender address, sender name or upper-cased title through ChosungSearchUtil.matchString,
		// and the else-if chain adds each row at most once; sent mail is searched in MailDb. A
		// blank or whitespace-only query restores the unfiltered list, and the count parameter
		// hides the batch counter field, so that field is untouched here.
		ArrayList<MailDbBean> mailSearchList = new ArrayList<MailDbBean>();

		if (!TextUtils.isEmpty(cs.toString().trim())) {
			if (mailType.equals("0")) {
				if (mailPart.equals("0")) {
					for (int i = 0; i < companyList.size(); i++) {
						if (ChosungSearchUtil.matchString(companyList.get(i).getMailSender(), cs.toString())) {
							// 메일 보낸이 이메일 주소로 검색
							mailSearchList.add(companyList.get(i));
						} else if (ChosungSearchUtil.matchString(companyList.get(i).getMailSenderName(), cs.toString())) {
							// 메일 보낸이 이름으로
							mailSearchList.add(companyList.get(i));
						} else if (ChosungSearchUtil.matchString(companyList.get(i).getMailTitle().toUpperCase(),
								cs.toString().toUpperCase())) {
							// 메일 제목 검색
							mailSearchList.add(companyList.get(i));
						}
					}
					mailListAdapter = new MailListAdapter(getActivity(), getActivity(), mailSearchList);
					mailListView.setAdapter(mailListAdapter);
				} else if (mailPart.equals("1")) {
					for (int i = 0; i < cooperationList.size(); i++) {
						if (ChosungSearchUtil.matchString(cooperationList.get(i).getMailSender(), cs.toString())) {
							// 메일 보낸이 이메일 주소로 검색
							mailSearchList.add(cooperationList.get(i));
						} else if (ChosungSearchUtil.matchString(cooperationList.get(i).getMailSenderName(), cs.toString())) {
							// 메일 보낸이 이름으로
							mailSearchList.add(cooperationList.get(i));
						} else if (ChosungSearchUtil.matchString(cooperationList.get(i).getMailTitle().toUpperCase(),
								cs.toString().toUpperCase())) {
							// 메일 제목 검색
							mailSearchList.add(cooperationList.get(i));
						}
					}
					mailListAdapter = new MailListAdapter(getActivity(), getActivity(), mailSearchList);
					mailListView.setAdapter(mailListAdapter);
				} else if (mailPart.equals("2")) {
					for (int i = 0; i < etcList.size(); i++) {
						if (ChosungSearchUtil.matchString(etcList.get(i).getMailSender(), cs.toString())) {
							// 메일 보낸이 이메일 주소로 검색
							mailSearchList.add(etcList.get(i));
						} else if (ChosungSearchUtil.matchString(etcList.get(i).getMailSenderName(), cs.toString())) {
							// 메일 보낸이 이름으로
							mailSearchList.add(etcList.get(i));
						} else if (ChosungSearchUtil.matchString(etcList.get(i).getMailTitle().toUpperCase(),
								cs.toString().toUpperCase())) {
							// 메일 제목 검색
							mailSearchList.add(etcList.get(i));
						}
					}
					mailListAdapter = new MailListAdapter(getActivity(), getActivity(), mailSearchList);
					mailListView.setAdapter(mailListAdapter);
				}
			} else if (mailType.equals("1")) {
				mailSearchList.clear();
				MailDb mailDb = new MailDb(context);
				// The database search reads the field's current text rather than cs; in this
				// callback both hold the same content.
				mailSearchList = mailDb.getMailSearchList(mailType, mailPart, et_mail_search.getText().toString());

				mailListAdapter = new MailListAdapter(getActivity(), getActivity(), mailSearchList);
				mailListView.setAdapter(mailListAdapter);
			}
		} else {
			if (mailType.equals("0")) {
				if (mailPart.equals("0")) {
					mailListAdapter = new MailListAdapter(getActivity(), getActivity(), companyList);
					mailListView.setAdapter(mailListAdapter);
				} else if (mailPart.equals("1")) {
					mailListAdapter = new MailListAdapter(getActivity(), getActivity(), cooperationList);
					mailListView.setAdapter(mailListAdapter);
				} else if (mailPart.equals("2")) {
					mailListAdapter = new MailListAdapter(getActivity(), getActivity(), etcList);
					mailListView.setAdapter(mailListAdapter);
				}
			} else if (mailType.equals("1")) {
				MailDb mailDb = new MailDb(context);
				ArrayList<MailDbBean> mailList = mailDb.getMailTypeList(mailType);

				mailListAdapter = new MailListAdapter(getActivity(), getActivity(), mailList);
				mailListView.setAdapter(mailListAdapter);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	/**
	 * Pull-to-refresh reloads only the inbox: POP3 starts over from the account check and IMAP
	 * from getMailCount, both rebuilding the shared list from the newest batch; for sent mail the
	 * refresh indicator is simply closed.
	 */
	@Override
	public void onRefreshStarted(View view) {
		if (!mailType.equals("0")) {
			completeRefresh();
		} else {
			if (Const.MAIL_TYPE.equals("N"))
				checkPOP3Account();
			else
				getMailCount();
		}
	}
	
	/**
	 * Checking isRefreshing lets every load path call this whether or not the load came from a
	 * pull.
	 */
	private void completeRefresh() {
		if (ptr_refresh_layout != null && ptr_refresh_layout.isRefreshing()) {
			ptr_refresh_layout.setRefreshComplete();
		}
	}
	
	/**
	 * Disconnects the POP3 session and, on success, clears the unstable flag and repeats the login
	 * and load behind a new loading dialog; a failed disconnect only logs, so no reload follows.
	 */
	private void disconnectClient() {
		SyncManager.singleton().pSession.disconnectOperation().start(new OperationCallback() {
			@Override
			public void succeeded() {
				Log.i(TAG, "Disconnect complete");
				NOT_STABLE_CONNECTION = false;
				getLoadingCircleDialog("메일을 가져오는 중입니다.");
				/* 사용자 아이디대로 메일 서버 정보를 불러옴. */
				if (Const.MAIL_TYPE.equals("N"))
					checkPOP3Account();
				else
					checkIMAPAccount();
			}

			@Override
			public void failed(MailException e) {
				Log.i(TAG, "Disconnect failed");
				Log.i(TAG, "" + e.getMessage());
			}
		});
	}
}
