/*
 * Looks up one person's civil record by NIK number and shows it on one screen. A lookup starts
 * from the "no_ktp" launch extra or from the toolbar search box. getMesageFromServer posts the
 * number with the session access token, and the reply goes to listing. listing fills the views,
 * keeps the photo and number in fields, and reveals the result panel; tampil_foto later reads
 * those fields to show the photo in a dialog and save it to Downloads. The submit button starts a
 * fresh copy of this screen rather than querying here, and screen capture is blocked unless the
 * stored privilege allows it.
 */
package com.sollaro.osmessenger.Activities.Ktp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sollaro.osmessenger.AppClass.AppController;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Utilities.CustomBaseActivity;
import com.sollaro.osmessenger.Utilities.SessionLoginSharedPref;
import com.google.android.material.navigation.NavigationView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class KtpSearchNik extends CustomBaseActivity
		implements NavigationView.OnNavigationItemSelectedListener, SearchView.OnQueryTextListener {
    private SearchView searchView;
    private ClipData myClip;

    /**
     * Shown at the start of each request and dismissed in the success, parse-failure and
     * network-error paths alike.
     */
    ProgressDialog progressDialog;

	private SimpleAdapter simpleAdapter;
	private String url;

	private HashMap<String, String> dataSession;
	private SessionLoginSharedPref sessionSharePref;

	private TextView tv_nik;
	private TextView tv_kk;

	private String title;

	private Button btn_submit;
	private EditText input_ktp;

	private HashMap<String, String> dataLocation;
	private SessionLoginSharedPref sessionLoginSharedPref;

	private long lastTouchDown;
	private static int CLICK_ACTION_THRESHHOLD = 200;

	/**
	 * Base64 photo of the record now shown, or null when that record had none; tampil_foto decodes
	 * it again for the dialog and the download.
	 */
	private String foto_nik;
	/**
	 * NIK taken from the reply's top level, not from the record; it names the downloaded photo
	 * file.
	 */
	private String no_ktp;
	/**
	 * One dialog reused for every photo view; tampil_foto resets its content view and listeners
	 * each time.
	 */
	private Dialog foto_ktp;
	/**
	 * Built in listing and shown both on the result screen and over the photo in the dialog.
	 */
	private String watermarking;

	private AVLoadingIndicatorView loadingView;
	/**
	 * Result panel: hidden as each request starts and made visible only at the end of a
	 * successful, non-empty listing, so failed or empty lookups leave it hidden.
	 */
	private RelativeLayout relativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ktp_search_nik);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

		//----------------------------- CheckPrivilage-----------
		sessionLoginSharedPref = new SessionLoginSharedPref(this);

		// The privilege string is parsed as JSON, and FLAG_SECURE is set only when its
		// "screenshot" value is false. If the string is not valid JSON or lacks the key, the
		// exception is only logged, the flag is never set and capture stays allowed.
		try {
			JSONObject oneObject = new JSONObject(sessionLoginSharedPref.getPrivilage());
			Log.e("shot",oneObject.getBoolean("screenshot")+"");
			if (!oneObject.getBoolean("screenshot")) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
			}
		} catch (Exception e) {
			Log.e("err", e.getLocalizedMessage());
		}
		//----------------------------- CheckPrivilage-----------

		//-----------diaolog foto ktp----------------
		foto_ktp = new Dialog(this);

		//---------------- Progress Bar ------------------------
		progressDialog = new ProgressDialog(this);
		// The user cannot dismiss the dialog, so it stays until a response or error callback
		// closes it.
		progressDialog.setCancelable(false);

		loadingView = findViewById(R.id.loadingAnimPersonal);
		relativeLayout = findViewById(R.id.r_ly);

		// The lookup from the extras must come after progressDialog and relativeLayout are
		// assigned, because getMesageFromServer uses both at once.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			title = bundle.getString("TITLE_ACTIVITY");
			setTitle(title + " SEARCH");

			// Only a null extra is skipped; an empty string from an empty submit box still sends a
			// request.
			if (bundle.getString("no_ktp") != null) {
				getMesageFromServer(bundle.getString("no_ktp"));
			}
		}

		input_ktp = findViewById(R.id.input_ktp);
		btn_submit = findViewById(R.id.btn_submit);
		// Submit does not search on this screen. It opens a new KtpSearchNik with the typed text as
		// is, so empty input is passed on unchanged.
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(KtpSearchNik.this, "SUBMIT", Toast.LENGTH_SHORT).show();
				String unNik = input_ktp.getText().toString();
				Intent intent = new Intent(KtpSearchNik.this, KtpSearchNik.class);
				intent.putExtra("TITLE_ACTIVITY", "BASIC");
				intent.putExtra("no_ktp", unNik);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Each submit stacks a new instance of this screen, so Back steps through earlier lookups one
	 * screen at a time.
	 */
	@Override
	public void onBackPressed() {
		finish();		 
	} 
	
	/**
	 * Accepts every navigation item without acting on it.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {

	    item.getItemId();

		return true;
	} 

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);

		MenuItem searchItem = menu.findItem(R.id.action_search_main);
		// This activity is the query listener, so only a submitted query triggers a lookup; the
		// number-only input type shows a numeric keyboard.
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

		searchView.setOnQueryTextListener(this);
		searchView.setQueryHint("Search By NIK");

		searchView.setInputType(InputType.TYPE_CLASS_NUMBER);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// up button in action bar clicked; close this screen
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {

		// Typing alone never queries the server.
		return true;
	}

	/**
	 * Returning true marks the query as handled by this listener. Clearing focus takes focus off
	 * the search box once the lookup has been queued.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		Log.i("TEXT SEARCH", query);
		getMesageFromServer(query);
		searchView.clearFocus();

		return true;
	}

	/**
	 * Hides the old result, reloads the session details on every call and queues a form POST.
	 * Volley runs the callbacks on the main thread, so listing may touch views directly.
	 */
	private void getMesageFromServer(final String msg) {
		progressDialog.setMessage("Please Wait");
		progressDialog.show();

		relativeLayout.setVisibility(View.GONE);

		sessionSharePref = new SessionLoginSharedPref(this);
		dataSession = sessionSharePref.getUserDetails();

		url = Url.getDetailNik;

		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// response
						try {
							Log.i("RESPONSE : ", response);
							// listing catches its own exceptions, so this catch sees mainly a
							// reply that is not valid JSON; the dialog is closed either way.
							JSONObject jsonObject = new JSONObject(response);

							listing(jsonObject);

							if (progressDialog != null) {
								progressDialog.dismiss();
							}

						} catch (Exception e) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							Log.e("ERROR", e.getMessage());
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// error
						boolean isTimeout = error instanceof TimeoutError;

						// Every failure, timeout or not, shows the same network-error string.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(KtpSearchNik.this, getString(R.string.network_error_timeout), Toast.LENGTH_SHORT).show();
					}
				}
		) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("nik", msg);
				parameters.put("clientId", "YOUR_CLIENT_ID");
				parameters.put("accessToken", dataSession.get("access_token"));

				Log.i("USER LOG : ", "clientId : YOUR_CLIENT_ID");

				return parameters;
			}
		};

		// Queued on the app-wide Volley queue held by AppController.
		AppController.getInstance().addToRequestQueue(postRequest);
	}

	/**
	 * Reached only from the avatar click, which listing sets only when the record has a photo, so
	 * foto_nik is set here. decodeStream returns null for bytes that are not an image, and the
	 * view then stays blank.
	 */
	private void tampil_foto (){
		foto_ktp.setContentView(R.layout.dialog_foto_ktp);
		foto_ktp.setTitle("Foto KTP");

		ImageView imgFoto_ktp = foto_ktp.findViewById(R.id.fotoKtp);
		byte[] decoded = Base64.decode(foto_nik, Base64.NO_WRAP);
		imgFoto_ktp.setImageBitmap(BitmapFactory.decodeStream(new ByteArrayInputStream(decoded)));

		TextView watermarkText = foto_ktp.findViewById(R.id.watermarking);
		watermarkText.setText(watermarking);

		Button btn_download = foto_ktp.findViewById(R.id.btnDownload);
		btn_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					// The file goes to Downloads/OSmessenger/. If mkdirs fails, the write below
					// throws, and the catch shows the failure toast.
					if (foto_nik != null) {
						byte[] img = Base64.decode(foto_nik, Base64.NO_WRAP);
						String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/OSmessenger/";
						File dirs = new File(path);

						if (!dirs.exists()) {
							dirs.mkdirs();
							Log.e("files", "Directory Created.");
						}

						// The canonical parent must equal the folder itself, so a NIK that holds
						// separators or ".." is refused. For example, "../x" resolves to
						// Downloads, not the app folder, so IOException is thrown and the failure
						// toast is shown.
						File file = new File(dirs, no_ktp+".jpg");
						File parent = file.getCanonicalFile().getParentFile();
						if (parent == null || !parent.equals(dirs.getCanonicalFile())) {
							throw new IOException("Invalid file name");
						}
						// createNewFile returns false for an existing file; the stream then
						// overwrites it, so saving the same NIK again replaces the old image.
						// try-with-resources closes the stream even when the write fails.
						file.createNewFile();
						try (FileOutputStream fo = new FileOutputStream(file)) {
							fo.write(img);
							fo.flush();
						}

						Toast.makeText(KtpSearchNik.this, "Download Berhasil", Toast.LENGTH_SHORT).show();
					}

				}catch (Exception e){
					Toast.makeText(KtpSearchNik.this, "Download Gagal", Toast.LENGTH_SHORT).show();
				}


				// The dialog closes after every download attempt, whether it succeeded or not.
				foto_ktp.dismiss();
			}
		});

		ImageView close = foto_ktp.findViewById(R.id.iv_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				foto_ktp.dismiss();
			}
		});
		foto_ktp.show();
	}

	/**
	 * Renders only the first record of "content". A false status toasts the server message; a true
	 * status with an empty array changes nothing and shows no message. A missing key makes
	 * getString throw, which ends the method with a log line and leaves the panel hidden, although
	 * fields set before that point, such as no_ktp and foto_nik, have already changed.
	 */
	private void listing(JSONObject jsonObject){
		try {
			JSONArray jsonArray;
			Boolean status = jsonObject.getBoolean("status");

			if(status){
				jsonArray = jsonObject.getJSONArray("content");

				if(jsonArray.length() != 0){

					// Assigned before any view is filled, so tampil_foto and the NIK text use this
					// reply's number.
					no_ktp = jsonObject.getString("nik");
					JSONObject jsonContent = jsonArray.getJSONObject(0);

					//PERSONAL DATA
					String nama_lgkp = jsonContent.getString("NAMA_LGKP");
					String no_kk = jsonContent.getString("NO_KK");
					String stat_hbkel = jsonContent.getString("STAT_HBKEL");
					String jenis_klmin = jsonContent.getString("JENIS_KLMIN");

					ImageView imgp = findViewById(R.id.image_profile);
					// isNull is true both for a JSON null and for a missing key.
					if(jsonContent.isNull("FOTO")){
						// The previous record's photo is dropped, so the avatar opens nothing.
						foto_nik = null;
						imgp.setOnClickListener(null);
						// Only the exact string "Perempuan" selects the female avatar; any other
						// value, including a different case, gets the male one.
						if(jenis_klmin.equals("Perempuan")){
							imgp.setImageDrawable(getResources().getDrawable(R.drawable.ava_female));
						}
						else
						imgp.setImageDrawable(getResources().getDrawable(R.drawable.ava_male));
					}
					else {
						foto_nik = jsonContent.getString("FOTO");
						byte[] decoded = Base64.decode(foto_nik, Base64.NO_WRAP);
						imgp.setImageBitmap(BitmapFactory.decodeStream(new ByteArrayInputStream(decoded)));
						// The click listener is set only when a photo exists, which is what keeps
						// tampil_foto from running with a null photo.
						imgp.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								tampil_foto();
							}
						});
					}

					String watermark = "* Densus 88 AT Polri";
					// The same watermark phrase is joined by single spaces many times so that it
					// fills the text view.
					watermarking = watermark + " " + watermark + " " + watermark + " " + watermark
                            + " " + watermark + " " + watermark + " " + watermark + " " + watermark
							+ " " + watermark + " " + watermark + " " + watermark + " " + watermark
							+ " " + watermark + " " + watermark + " " + watermark + " " + watermark
							+ " " + watermark + " " + watermark + " " + watermark + " " + watermark
							+ " " + watermark + " " + watermark + " " + watermark + " " + watermark
							+ " " + watermark + " " + watermark + " " + watermark + " " + watermark
							+ " " + watermark + " " + watermark + " " + watermark + " " + watermark
							+ " " + watermark + " " + watermark + " " + watermark + " " + watermark
							+ " " + watermark + " " + watermark + " " + watermark + " " + watermark
							+ " " + watermark + " " + watermark + " " + watermark + " " + watermark;
					TextView watermarkText = findViewById(R.id.watermarking);
					watermarkText.setText(watermarking);

					TextView tv_nama = findViewById(R.id.nama);
					tv_nama.setText(nama_lgkp);

					// Kept in fields because the long-click listeners below read their text when
					// pressed.
					tv_nik = findViewById(R.id.nik);
					tv_nik.setText(no_ktp);

					tv_kk = findViewById(R.id.kk);
					tv_kk.setText(no_kk);

					TextView tv_st_hub = findViewById(R.id.st_hub);
					tv_st_hub.setText(stat_hbkel);

					//birth
					String tmpt_lhr = jsonContent.getString("TMPT_LHR");
					String tgl_lhr = jsonContent.getString("TGL_LHR");

					TextView tpLhr = findViewById(R.id.tp_lhr);
					tpLhr.setText(tmpt_lhr);

					TextView tgLhr = findViewById(R.id.tg_lhr);
					tgLhr.setText(tgl_lhr);

					//infoinstant
					String agama = jsonContent.getString("AGAMA");
					String status_kawin = jsonContent.getString("STATUS_KAWIN");
					String jenis_pkrjn = jsonContent.getString("JENIS_PKRJN");
					String pddk_akh = jsonContent.getString("PDDK_AKH");

					TextView aggm = findViewById(R.id.agama);
					aggm.setText(agama);

					TextView jk = findViewById(R.id.jns_klmn);
					jk.setText(jenis_klmin);

					TextView stKawin = findViewById(R.id.st_kawin);
					stKawin.setText(status_kawin);

					TextView jeKerja = findViewById(R.id.jn_kerja);
					jeKerja.setText(jenis_pkrjn);

					TextView pddAkh = findViewById(R.id.pd_akh);
					pddAkh.setText(pddk_akh);


					//FULL ADDRESS
					String alamat = jsonContent.getString("ALAMAT");
					String rt = jsonContent.getString("NO_RT");
					String rw = jsonContent.getString("NO_RW");
					// For example, "003" and "005" become "003 / 005".
					String rtrw = rt + " / " + rw;
					String kel_name = jsonContent.getString("KEL_NAME");
					String kec_name = jsonContent.getString("KEC_NAME");
					String kab_name = jsonContent.getString("KAB_NAME");
					String prop_name = jsonContent.getString("PROP_NAME");

					TextView tv_alamat = findViewById(R.id.alamat);
					tv_alamat.setText(alamat);

					TextView tv_rtrw = findViewById(R.id.rt_rw);
					tv_rtrw.setText(rtrw);

					TextView tv_kel = findViewById(R.id.kelurahan);
					tv_kel.setText(kel_name);

					TextView tv_kec = findViewById(R.id.kecamatan);
					tv_kec.setText(kec_name);

					TextView tv_kab = findViewById(R.id.kabupaten);
					tv_kab.setText(kab_name);

					TextView tv_prop = findViewById(R.id.propinsi);
					tv_prop.setText(prop_name);

					//PARENS
					String nama_lgkp_ayah = jsonContent.getString("NAMA_LGKP_AYAH");
					String nik_ayah = jsonContent.getString("NIK_AYAH");
					String nama_lgkp_ibu = jsonContent.getString("NAMA_LGKP_IBU");
					String nik_ibu = jsonContent.getString("NIK_IBU");

					//INSERT TO DATA
					TextView np_ayah = findViewById(R.id.nama_ayah);
					np_ayah.setText(nama_lgkp_ayah);

					TextView np_nik_ayah = findViewById(R.id.nik_ayah);
					np_nik_ayah.setText(nik_ayah);

					TextView np_ibu = findViewById(R.id.nama_ibu);
					np_ibu.setText(nama_lgkp_ibu);

					TextView np_nik_ibu = findViewById(R.id.nik_ibu);
					np_nik_ibu.setText(nik_ibu);

					//-----------------------------------MYLAYOUT--------------------------------
					LinearLayout lIniK = findViewById(R.id.ly_nik);
					// Each listing replaces these listeners, and they read the text at press time,
					// so a long press always copies the value now shown under the label "copyId".
					lIniK.setOnLongClickListener(new View.OnLongClickListener()
					{
						@Override
						public boolean onLongClick(View v) {
							Toast.makeText(KtpSearchNik.this,"COPY "+tv_nik.getText().toString(),Toast.LENGTH_SHORT).show();
							ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText("copyId", tv_nik.getText().toString());
							clipboard.setPrimaryClip(clip);
							return true;
						}
					});

					LinearLayout lkK = findViewById(R.id.ly_kk);
					lkK.setOnLongClickListener(new View.OnLongClickListener()
					{
						@Override
						public boolean onLongClick(View v) {
							Toast.makeText(KtpSearchNik.this,"COPY "+tv_kk.getText().toString(),Toast.LENGTH_SHORT).show();
							ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText("copyId", tv_kk.getText().toString());
							clipboard.setPrimaryClip(clip);
							return true;
						}
					});
					//-----------------------------------MYLAYOUT AKHIR---------------------------

					relativeLayout.setVisibility(View.VISIBLE);

				}

			}
			else{
				// relativeLayout stays hidden here, as getMesageFromServer hid it before the
				// request.
				Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
			}
		}catch (Exception e){
			Log.e("ERROR LISTING",e.getMessage());
		}

	}
}
