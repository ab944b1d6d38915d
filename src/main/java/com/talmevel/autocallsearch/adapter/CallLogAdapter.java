/*
 * Shows each CallDetails call-log entry as a list row with a dash-grouped number, SIM text, date
 * and call-type icon, and offers two actions on it. One is a web search of the number in a
 * near-fullscreen dialog holding a WebView; the other is an add-contact form that writes a new raw
 * contact in one ContentProvider batch. getView wires the search icon straight to showSearchAlert
 * and the row click to call_popUp, whose menu routes to showSearchAlert or showAddContactAlert.
 * The _progressBar field is shared state: showSearchAlert assigns it from the dialog it opens, and
 * AppWebViewClients hides it when a page finishes.
 */
package com.talmevel.autocallsearch.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Build;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmevel.autocallsearch.R;
import com.talmevel.autocallsearch.RoundedImageView;
import com.talmevel.autocallsearch.Util;
import com.talmevel.autocallsearch.model.CallDetails;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class CallLogAdapter extends ArrayAdapter<CallDetails> {

	/**
	 * Reassigned by every showSearchAlert call and hidden by AppWebViewClients.onPageFinished, so
	 * it refers to the spinner of the most recently opened search dialog; it is null until the
	 * first one opens.
	 */
	ProgressBar _progressBar;
	 /**
	  * Used to build the dialogs, popup menu and toasts, to look up the window manager and to
	  * reach the content resolver for the contact insert.
	  */
	 Context _context;
	 /**
	  * Receives the non-fatal exception reports sent from getView, webSearch and the add-contact
	  * batch.
	  */
	 EasyTracker easyTracker;
	

	/**
	 * getView inflates call_log_layout itself, so the two-line layout given to ArrayAdapter is not
	 * used for list rows.
	 */
	public CallLogAdapter(Context context, EasyTracker easyTracker) {
		super(context, android.R.layout.two_line_list_item);
		_context = context;
		this.easyTracker = easyTracker;
		
	}
	
	@Override
	@SuppressLint("ViewHolder")
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row for every position instead of reusing convertView; the Holder set as
		// tag only groups the views found for this one binding.
		final CallDetails callDetails = getItem(position);
		try {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.call_log_layout, parent, false);

			RelativeLayout clickView = (RelativeLayout) convertView.findViewById(R.id.clickView);
			RoundedImageView image = (RoundedImageView) convertView.findViewById(R.id.image);
			TextView number = (TextView) convertView.findViewById(R.id.call_number);
			TextView datetime = (TextView) convertView.findViewById(R.id.call_date);
			ImageView typeIcon = (ImageView) convertView.findViewById(R.id.indicater_img);
			ImageView searchicon = (ImageView) convertView.findViewById(R.id.search_google);
			TextView sim_info = (TextView) convertView.findViewById(R.id.sim_info);

			Holder holder = new Holder(image, number, datetime,
					typeIcon, searchicon,sim_info,clickView);
			convertView.setTag(holder);
			
					// Keeps digits only and, from ten digits up, groups the last ten as 3-3-4,
					// dropping any leading country code: "+1 (415) 555-0123" becomes
					// "14155550123", whose last ten give "415-555-0123". Nine digits or fewer,
					// such as "5550123", are shown ungrouped.
					String phone_no = callDetails.phNumber.replaceAll("[\\D]", "");
					if (phone_no.length() > 9) {
						String finalString = phone_no.substring(phone_no.length() - 10, phone_no.length() - 7) + "-"
								+ phone_no.substring(phone_no.length() - 7, phone_no.length() - 4) + "-"
								+ phone_no.substring(phone_no.length() - 4, phone_no.length());
						holder.number.setText(finalString);
					} else {
						holder.number.setText(phone_no);
					}
					
					sim_info.setText(callDetails.sim_no);
					holder.datetime.setText(callDetails.callDate);
					// Set the indicator icon for call types
					int dircode = Integer.parseInt(callDetails.callType);
					// callType must be a numeric string; a non-numeric one makes parseInt throw,
					// which the catch below handles. Type codes other than these three leave the
					// icon as the layout's default.
					switch (dircode) {
					case CallLog.Calls.INCOMING_TYPE:
						holder.typeicon.setImageResource(R.drawable.incoming);
						break;

					case CallLog.Calls.OUTGOING_TYPE:
						holder.typeicon.setImageResource(R.drawable.outgoing);
						break;

					case CallLog.Calls.MISSED_TYPE:
						holder.typeicon.setImageResource(R.drawable.missed);
						break;
					}
					// Repeats the grouping at click time, so the search query is the 3-3-4 form of
					// the last ten digits, or the bare digits when there are fewer than ten.
					holder.searchicon.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							String phone_no = callDetails.phNumber.replaceAll("[\\D]", "");
							if (phone_no.length() > 9) {
								String finalString = phone_no.substring(phone_no.length() - 10, phone_no.length() - 7) + "-"
										+ phone_no.substring(phone_no.length() - 7, phone_no.length() - 4) + "-"
										+ phone_no.substring(phone_no.length() - 4, phone_no.length());
								showSearchAlert(finalString);
							} else {
								showSearchAlert(phone_no);
							}
						}
					});
					
					holder.clickView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// Same grouping again for the search; Add to contact gets the whole number.
							String phone_no = callDetails.phNumber.replaceAll("[\\D]", "");
							if (phone_no.length() > 9) {
								String finalString = phone_no.substring(phone_no.length() - 10, phone_no.length() - 7) + "-"
										+ phone_no.substring(phone_no.length() - 7, phone_no.length() - 4) + "-"
										+ phone_no.substring(phone_no.length() - 4, phone_no.length());
								// Passing the tapped view v makes the popup anchor to this row.
								call_popUp(v,finalString,callDetails.phNumber);
							}else{
								call_popUp(v,phone_no,callDetails.phNumber);
							}
							
						}
					});
				} catch (Exception e) {
					// Any failure while binding is logged and reported as non-fatal, and the
					// method still returns a view. If inflation itself threw, that is the
					// convertView passed in, which may be null.
					Util.appendLog("GETVIEW ERROR at line no " + Util.getLineNumber());
					easyTracker.send(MapBuilder
							.createException(
									new StandardExceptionParser(_context,
											null) // Context and optional collection of package names to limit the inspection to.
											.getDescription(
													Thread.currentThread().getName(), // The name of the thread on which the exception occurred.
													e), // The exception.
													false) // False indicates a non-fatal exception
													.build());
				}
		return convertView;
	}


	/**
	 * Immutable bundle of the row's child views, built once per inflation in getView.
	 */
	private static class Holder {
		public final RoundedImageView image;
		public final TextView number;
		public final TextView datetime;
		public final ImageView typeicon;
		public final ImageView searchicon;
		public final TextView sim_info;
		public final RelativeLayout clickView;

		private Holder(RoundedImageView image, TextView number, TextView datetime,
				ImageView typeicon, ImageView searchicon,TextView sim_info, RelativeLayout clickView) {
			this.image = image;
			this.number = number;
			this.datetime = datetime;
			this.typeicon = typeicon;
			this.searchicon = searchicon;
			this.sim_info = sim_info;
			this.clickView = clickView;
		}
	}
	
	/**
	 * Parses text of the form "yyyy-MM-dd HH:mm:ss" in the device's default time zone. On a
	 * ParseException it prints the trace and returns null, so callers must handle a null Date.
	 */
	public static Date getDate(String callDate){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getDefault());
		Date converteddate = null;
		try {
			converteddate = sdf.parse(callDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return converteddate;
		
	}

	public void showSearchAlert(String number) {
		final Dialog dialog = new Dialog(_context);
		// Android requires requestWindowFeature before setContentView, so these two calls must
		// stay ahead of the layout being set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		dialog.setContentView(R.layout.custom_view);
		Window window = dialog.getWindow();

		WindowManager wm = (WindowManager) _context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		LayoutParams wlp = window.getAttributes();
		wlp.width = LayoutParams.MATCH_PARENT;
		// Height is 90 percent of the screen by integer math: 1920 px gives 1920 - 192 = 1728, and
		// 1000 px gives 900.
		wlp.height = height - ((height*10)/100);

		wlp.gravity = Gravity.CENTER;

		window.setAttributes(wlp);
		dialog.show();

		WebView mWebView = (WebView) dialog
				.findViewById(R.id.webView);
		Button buttonClose = (Button) dialog
				.findViewById(R.id.closeBtn);

		// Overwrites the shared field with this dialog's spinner, which the web client hides once
		// the page has loaded.
		_progressBar = (ProgressBar) dialog
				.findViewById(R.id.progressBar1);


		buttonClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// The page load starts after the dialog is shown and its views are found; webSearch needs
		// the WebView from this dialog.
		webSearch(number, mWebView);
	}


	/**
	 * With a null number it only shows a toast. Otherwise it appends the number to the query
	 * unencoded; the values passed from this class hold only digits and dashes.
	 */
	private void webSearch(String number, WebView mWebView) {
		try {
			if (number != null) {

				// The client must be set before loadUrl so that onPageFinished fires and hides the
				// spinner for this load.
				mWebView.setWebViewClient(new AppWebViewClients(number));
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
				mWebView.loadUrl("https://www.google.com/search?q=" + number);

			} else {
				Toast.makeText(_context, "unable to search number",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			// The log entry joins class, method name, line number and message with "->" before the
			// analytics report.
			Util.appendLog(this.getClass()+"->"+Util.getMethodName(1)+"->"+Util.getLineNumber()+"->"+e.getMessage());
			easyTracker.send(MapBuilder
					.createException(
							new StandardExceptionParser(_context,
									null) // Context and optional collection of package names to limit the inspection to.
									.getDescription(
											Thread.currentThread().getName(), // The name of the thread on which the exception occurred.
											e), // The exception.
											false) // False indicates a non-fatal exception
											.build());
			e.printStackTrace();
		}

	}

	/**
	 * Keeps navigation from the search results inside the dialog's WebView, and hides the shared
	 * spinner once a page finishes loading.
	 */
	public class AppWebViewClients extends WebViewClient {
		String num;
		public AppWebViewClients(String num){
			this.num = num;
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return false; // let the WebView load the URL itself
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);
			// This runs for every finished page, including later navigations inside the dialog;
			// nothing here makes the spinner visible again.
			_progressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * phnumber is the grouped form used for the search, and fullNumber is the unaltered call-log
	 * number used to prefill the contact form.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void call_popUp(View v,final String phnumber,final String fullNumber){
		
		PopupMenu popupMenu = new PopupMenu(_context, v);
		popupMenu.inflate(R.menu.pop_up); 
		
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
		    @Override
		    public boolean onMenuItemClick(MenuItem item) {
		       // Returning true marks the item as handled; unknown ids return false so the menu's
		       // default handling can run.
		       switch(item.getItemId()){
		       case R.id.google_search:
		    	   showSearchAlert(phnumber);
		    	   return true;
		       case R.id.addtocontact:
		    	   showAddContactAlert(fullNumber);
		    	   return true;
		    	   
		       default:
		    	   return false;
		       }
		        
		    }
		});
		popupMenu.show();
	}
	
	/**
	 * Same dialog setup as the search dialog, but sized to wrap its form content instead of taking
	 * 90 percent of the height.
	 */
	private void showAddContactAlert(String phnumber) {
		
		final Dialog dialog = new Dialog(_context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		dialog.setContentView(R.layout.add_contact_layout);
		Window window = dialog.getWindow();

		WindowManager wm = (WindowManager) _context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		LayoutParams wlp = window.getAttributes();
		wlp.width = LayoutParams.MATCH_PARENT;
		wlp.height = LayoutParams.WRAP_CONTENT;

		wlp.gravity = Gravity.CENTER;

		window.setAttributes(wlp);
		dialog.show();
		
		final EditText etName = (EditText)dialog.findViewById(R.id.et_name);
		final EditText etMobile = (EditText)dialog.findViewById(R.id.et_mobile_phone);
		// Prefilled with the call's whole number, country code included.
		etMobile.setText(phnumber);
		final EditText etHomePhone = (EditText)dialog.findViewById(R.id.et_home_phone);
		final EditText etHomeEmail = (EditText)dialog.findViewById(R.id.et_home_email);
		final EditText etWorkEmail = (EditText)dialog.findViewById(R.id.et_work_email);
		
		final Button btnAdd = (Button)dialog.findViewById(R.id.btn_add);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The batch's first operation inserts the raw contact with null account type and
				// name. rawContactID is taken while the list is still empty, so it equals 0, that
				// insert's index. Each data row refers back to it, so it gets the new raw
				// contact's id when the batch runs.
				ArrayList<ContentProviderOperation> ops = new ArrayList <ContentProviderOperation>();

				int rawContactID = ops.size();
				ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				        .withValue(RawContacts.ACCOUNT_TYPE, null)
				        .withValue(RawContacts.ACCOUNT_NAME, null)
				        .build());

				//------------------------------------------------------ Names
				    ops.add(ContentProviderOperation.newInsert(
				                Data.CONTENT_URI)
				     .withValueBackReference(
				            Phone.RAW_CONTACT_ID, 
				            rawContactID)
				     .withValue(Data.MIMETYPE, 
				            StructuredName.CONTENT_ITEM_TYPE)
				     .withValue(StructuredName.DISPLAY_NAME, etName.getText().toString())
				     .build());

				//------------------------------------------------------ Mobile Number                     
				    ops.add(ContentProviderOperation.
				                newInsert(Data.CONTENT_URI)
				     .withValueBackReference(
				                Phone.RAW_CONTACT_ID,
				                rawContactID)
				     .withValue(Data.MIMETYPE, 
				                Phone.CONTENT_ITEM_TYPE)
				     .withValue(Phone.NUMBER, etMobile.getText().toString())
				     .withValue(Phone.TYPE,Phone.TYPE_MOBILE)
				     .build());

				//------------------------------------------------------ Home Numbers
				    ops.add(ContentProviderOperation.
				                newInsert(Data.CONTENT_URI)
				     .withValueBackReference(
				                Phone.RAW_CONTACT_ID,
				                rawContactID)
				     .withValue(Data.MIMETYPE, 
				                Phone.CONTENT_ITEM_TYPE)
				     .withValue(Phone.NUMBER, etHomePhone.getText().toString())
				     .withValue(Phone.TYPE, Phone.TYPE_HOME)
				     .build());

				//------------------------------------------------------ Email 1
				    ops.add(ContentProviderOperation.
				                newInsert(Data.CONTENT_URI)
				     .withValueBackReference(
				            Email.RAW_CONTACT_ID,
				                rawContactID)
				     .withValue(Data.MIMETYPE,
				            Email.CONTENT_ITEM_TYPE)
				     .withValue(Email.DATA, etHomeEmail.getText().toString())
				     .withValue(Email.TYPE,Email.TYPE_HOME)
				     .build());

				//------------------------------------------------------ Email 2
				    ops.add(ContentProviderOperation.
				                newInsert(Data.CONTENT_URI)
				     .withValueBackReference(
				                Email.RAW_CONTACT_ID,
				                rawContactID)
				     .withValue(Data.MIMETYPE,
				                Email.CONTENT_ITEM_TYPE)
				     .withValue(Email.DATA, etWorkEmail.getText().toString())
				     .withValue(Email.TYPE,Email.TYPE_WORK)
				     .build());
				    // The dialog is dismissed before applyBatch, so it closes whether or not the
				    // insert succeeds. applyBatch runs on the calling UI thread, and the success
				    // toast appears only if it returns normally.
				    try {
				    	dialog.dismiss();
						_context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
						 Toast.makeText(_context,"Contact is successfully added",Toast.LENGTH_SHORT).show();
					} catch (RemoteException e) {
						e.printStackTrace();
						easyTracker.send(MapBuilder
								.createException(
										new StandardExceptionParser(_context,
												null) // Context and optional collection of package names to limit the inspection to.
												.getDescription(
														Thread.currentThread().getName(), // The name of the thread on which the exception occurred.
														e), // The exception.
														false) // False indicates a non-fatal exception
														.build());
					} catch (OperationApplicationException e) {
						// A failed operation inside the batch is only printed, while a
						// RemoteException is also reported to analytics.
						e.printStackTrace();
					}
			}
		});
		
		// Cancel closes the dialog without building or applying any operations.
		final Button btnCancel = (Button)dialog.findViewById(R.id.btn_Cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();		
			}
		});
		
		
	}
	
}
