/*
 * Builds the settings screen, where one row opens this app's store page, another opens an e-mail
 * chooser, and a switch turns push notifications on or off. The switch state lives in the
 * "user_prefs" preferences: onCreateView restores it before attaching the listener. Each later
 * change checks connectivity first. Offline, the switch is set back and an alert is shown. Online,
 * the device token is registered or removed with the web service on a background thread, and the
 * new value is stored.
 */
package com.pelsavik.dicasdemulher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.pelsavik.dicasdemulher.basicas.Utils;
import com.pelsavik.dicasdemulher.database.Database;
import com.pelsavik.dicasdemulher.ws.WSRequest;

public class AjustesSectionFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Taken from getActivity in onCreateView and used by every handler for intents, dialogs and
	 * preferences, so handlers assume the view has been created.
	 */
	private Activity currentActivity;

	private Switch switchNotificacao;
	private LinearLayout optionAvalie;
	private LinearLayout optionContato;
	private Database database;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.ajustes, container, false);
		currentActivity = super.getActivity();
		database = Database.getInstance(currentActivity.getApplicationContext());
		
		optionAvalie = (LinearLayout)rootView.findViewById(R.id.layoutAvalieAjustes);
		optionAvalie.setOnClickListener(this);
		
		optionContato = (LinearLayout)rootView.findViewById(R.id.layoutContatoAjustes);
		optionContato.setOnClickListener(this);
		
		switchNotificacao = (Switch)rootView.findViewById(R.id.swtNotificacao);

		// The file name and key must match the write in
		// switchNotificacaoChangeValue. When nothing is stored, notifications count as on.
		SharedPreferences settings = currentActivity.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
		boolean notificationActive = settings.getBoolean("notifications", true);
		switchNotificacao.setChecked(notificationActive);
		// The listener is attached after the stored value is restored, so only the user's own
		// changes run switchNotificacaoChangeValue.
		switchNotificacao.setOnCheckedChangeListener(this);
		
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		// Both rows share this listener, so the view id picks the action; other ids do nothing.
		switch (v.getId()) {
			case R.id.layoutContatoAjustes:
				optionContatoDidTap();
				break;
			case R.id.layoutAvalieAjustes:
				optionAvalieDidTap();
				break;
			default:
				break;
		}
	}

	private void optionAvalieDidTap() {
		// The market scheme with this app's own package name targets its listing in a store app.
		Uri marketUri = Uri.parse("market://details?id=" + currentActivity.getPackageName());
		Intent googlePlay = new Intent(Intent.ACTION_VIEW);
		googlePlay.setData(marketUri);
		// With no store app to open the link, the tap does nothing, as with the e-mail chooser.
		try {
			currentActivity.startActivity(googlePlay);
		} catch (ActivityNotFoundException ex) {}
	}
	
	private void optionContatoDidTap() {
		Intent pageView = new Intent(Intent.ACTION_SEND); 
		// The rfc822 MIME type narrows the chooser to apps that accept e-mail messages; subject
		// and body start empty.
		pageView.setType("message/rfc822"); 
		pageView.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@app.example" });
		pageView.putExtra(Intent.EXTRA_SUBJECT, ""); 
		pageView.putExtra(Intent.EXTRA_TEXT, ""); 
		  
		try { 
		    currentActivity.startActivity(Intent.createChooser(pageView, "Enviar E-mail")); 
		} catch (ActivityNotFoundException ex) {} 
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.swtNotificacao:
				switchNotificacaoChangeValue(isChecked);
				break;
			default:
				break;
		}
	}

	private void switchNotificacaoChangeValue(boolean boolIsChecked) {
		// Offline, nothing is sent or stored, and the switch goes back to the value still held in
		// preferences.
		if ( ! Utils.isConnected(currentActivity)) {
			AlertDialog.Builder buider = new AlertDialog.Builder(currentActivity);
			buider.setTitle("Sem Internet");
			buider.setMessage("Para ativar ou desativar as notificações, seu dispositivo precisa está conectado a internet.");
			buider.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			buider.show();
			switchNotificacao.setChecked(!boolIsChecked);
		}
		else {
			// The token is read here, before either thread starts, and is captured as final by the
			// chosen thread.
			final String deviceToken = database.getMostRecentToken();
			
			if (!boolIsChecked) {
				new Thread() {
					@Override
					public void run() {
						// Removal passes the token on as read, together with the application
						// context; insertion below runs only for a non-empty token.
						WSRequest.DeleteAndroidDeviceToken(deviceToken, currentActivity.getApplicationContext());
					}
				}.start();
			}
			else {
				new Thread() {
					@Override
					public void run() {
						if (deviceToken != null && deviceToken.length() > 0) {
							WSRequest.InsertAndroidDeviceToken(deviceToken);
						}
					}
				}.start();
			}
			
			// The preference is written at once with commit, without waiting for the request
			// thread's result.
			SharedPreferences settings = currentActivity.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			editor.putBoolean("notifications", boolIsChecked);
			editor.commit();
		}
	}
}
