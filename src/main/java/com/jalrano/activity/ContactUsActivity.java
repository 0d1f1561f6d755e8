/*
 * Shows the support contact details held in SessionManager2 as an HTML-formatted paragraph and
 * lets the user place a call to the stored customer-care number. onCreate renders the stored
 * values at once, then asks SiteSettingsLoader for the site settings with this activity as the
 * listener. When onOpcodeUpdate later receives "SET", it rebuilds the same paragraph from
 * SessionManager2, so whatever values it then holds replace the first rendering. Both call buttons
 * go through onClick, which checks the CALL_PHONE permission and the number's length before
 * starting the call.
 */
package com.jalrano.activity;

import android.support.v4.content.ContextCompat;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.OpcodeListener;
import unnamed.NetworkUtils;
import unnamed.SiteSettingsLoader;
import unnamed.MessageDialog;
import unnamed.BaseActivity;
import unnamed.SessionManager2;
import unnamed.AppConstants;

public class ContactUsActivity extends BaseActivity implements OpcodeListener, View.OnClickListener
{
	public static final String TAG = ContactUsActivity.class.getSimpleName();

	/**
	 * This activity itself, passed to SiteSettingsLoader so the reply reaches onOpcodeUpdate; it
	 * is assigned in onCreate before requestSupportDetails runs.
	 */
	private OpcodeListener callback;
	Context context;
	private TextView paragraph;
	/**
	 * Source of every value in the paragraph and of the number that is dialled; created in
	 * onCreate before either is used.
	 */
	private SessionManager2 appInfo;
	private Toolbar toolbar;

	/**
	 * Returns true when a call may be placed. Below Android M it returns true without checking,
	 * because permissions are granted at install time there. From M on it only checks CALL_PHONE;
	 * when the permission is missing it shows a toast and returns false without asking for it. Any
	 * exception is reported and also yields false.
	 */
	private boolean checkCallPermission()
	{
		boolean isPermissionAvailable = false;
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				int permissionCheck = ContextCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE);
				if (permissionCheck != PackageManager.PERMISSION_GRANTED)
				{
					Toast.makeText(context, context.getString(R.string.call), Toast.LENGTH_LONG).show();
				}
				else
				{
					isPermissionAvailable = true;
				}
			}
			else
			{
				isPermissionAvailable = true;
			}
		}
		catch (Exception e)
		{
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(e);
			e.printStackTrace();
		}
		return isPermissionAvailable; 
	}

	/**
	 * Sends only the device type to the site settings URL, and only when a network is available;
	 * the reply comes back through onOpcodeUpdate. With no network an error dialog is shown and
	 * the paragraph keeps the values that were already stored.
	 */
	private void requestSupportDetails()
	{
		try
		{
			if (NetworkUtils.isNetworkAvailable(context))
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put(AppConstants.PARAM_DEVICE_TYPE, AppConstants.DEVICE_ANDROID);

				SiteSettingsLoader.getInstance(context).sendRequest(callback, AppConstants.URL_SITE_SETTINGS, params);
			}

			else
			{
				new MessageDialog(context, 3).setTitleText(getString(R.string.oops))
				.setContentText(getString(R.string.network_conn)).show();
			}
		}
		catch (Exception e)
		{
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(e);
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Closes the activity directly instead of calling the superclass handler.
		finish();
	}

	@Override
	public void onOpcodeUpdate(String opCode, String extras)
	{
		try
		{
			// Only "SET" is acted on; any other opcode leaves the paragraph as it is. The HTML
			// matches the text built in onCreate, with the support email shown twice as a mailto
			// link.
			if (opCode.equals("SET"))
			{
				String detailHtml = "<b>Customer Care  : " + appInfo.getCustomerCare() + "</b>" + ""
						+ " <br/> <b>Support Hours  : " + appInfo.getSupportHours() + "</b>"
						+ " <br/> <b>Support Email : <a href=\"mailto:" + appInfo.getSupportEmail() + "\"><u>" + appInfo.getSupportEmail() + "</u></a></b>"
						+ " <br/>  <br/>  <br/> <b>Address </b> <br/> " + appInfo.getCompanyName() + " <br/> " + appInfo.getAddress()
						+ " <br/>  <br/> <b>Welcome To " + appInfo.getCompanyName() + "</b>"
						+ " <br/>  <br/> Moreover, if you still have any questions and/or comments, or if you wish to contact us for any suggestions or ask for some help,"
						+ " simply email us on <b><a href=\"mailto:" + appInfo.getSupportEmail() + "\"><u>" + appInfo.getSupportEmail() + "</u></a></b>.";

				paragraph = (TextView) findViewById(R.id.para);

				Spanned htmlDetail = Html.fromHtml(detailHtml);

				paragraph.setText(htmlDetail);
			}
		}
		catch (Exception e)
		{
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(e);
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view)
	{
		try
		{
			switch (view.getId())
			{
				case R.id.btn_customer:
					if (checkCallPermission())
					{
						String number = appInfo.getCustomerCare();
						// The stored number needs at least 10 characters and is dialled with "+91"
						// in front, so "0123456789" becomes "tel:+910123456789". A shorter value
						// shows an error dialog and no call is made.
						if (number.length() >= 10)
						{
							Intent callIntent = new Intent(Intent.ACTION_CALL);
							callIntent.setData(Uri.parse("tel:+91" + number));
							callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(callIntent);
						}
						else
						{
							new MessageDialog(context, 3)
							.setTitleText(context.getResources().getString(R.string.oops))
							.setContentText("Mobile Number Not Valid!").show();
						}
					}
					break;

				// Takes the same steps as btn_customer and dials the same stored customer-care
				// number.
				case R.id.btn_dist:
					if (checkCallPermission())
					{
						String number = appInfo.getCustomerCare();
						if (number.length() >= 10)
						{
							Intent callIntent = new Intent(Intent.ACTION_CALL);
							callIntent.setData(Uri.parse("tel:+91" + number));
							callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(callIntent);
						}
						else
						{
							new MessageDialog(context, 3)
							.setTitleText(context.getResources().getString(R.string.oops))
							.setContentText("Mobile Number Not Valid!").show();
						}
					}
					break;
			}
		}
		catch (Exception e)
		{
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(e);
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_contactus);
		// context and callback have to be set before requestSupportDetails and the click handlers
		// use them.
		context = this;
		callback = this;

		appInfo = new SessionManager2(getApplicationContext());
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(AppConstants.CONTACT_US_TITLE);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// First rendering, built from values already in SessionManager2; it stays on screen until
		// a "SET" reply rebuilds it.
		String detailHtml = "<b>Customer Care  : " + appInfo.getCustomerCare() + "</b>" + ""
				+ " <br/> <b>Support Hours  : " + appInfo.getSupportHours() + "</b>"
				+ " <br/> <b>Support Email : <a href=\"mailto:" + appInfo.getSupportEmail() + "\"><u>" + appInfo.getSupportEmail() + "</u></a></b>"
				+ " <br/>  <br/>  <br/> <b>Address </b> <br/> " + appInfo.getCompanyName() + " <br/> " + appInfo.getAddress()
				+ " <br/>  <br/> <b>Welcome To " + appInfo.getCompanyName() + "</b>"
				+ " <br/>  <br/> Moreover, if you still have any questions and/or comments, or if you wish to contact us for any suggestions or ask for some help,"
				+ " simply email us on <b><a href=\"mailto:" + appInfo.getSupportEmail() + "\"><u>" + appInfo.getSupportEmail() + "</u></a></b>.";

		paragraph = (TextView) findViewById(R.id.para);

		Spanned htmlDetail = Html.fromHtml(detailHtml);

		paragraph.setText(htmlDetail);

		requestSupportDetails();

		findViewById(R.id.btn_customer).setOnClickListener(this);
		findViewById(R.id.btn_dist).setOnClickListener(this);
	}
}
