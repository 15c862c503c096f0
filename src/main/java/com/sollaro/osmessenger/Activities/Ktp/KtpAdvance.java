/*
 * Looks up resident records in two ways. A form (name, family-card number, birth place, parents'
 * names, birth-date spinners, province, regency and district spinners and a page spinner) POSTs to
 * Url.getAdvanceNik and lists the matches. A numeric toolbar SearchView POSTs one NIK to
 * Url.getDetailNik and fills a detail panel. onCreate reads the stored privilege JSON to set
 * FLAG_SECURE and the watermark, builds the spinners, and chains province to regency to district
 * so each choice rebuilds the next level. Two RelativeLayouts trade visibility: r_ly_advance holds
 * the form and r_ly holds the detail. Both requests send the stored access_token through the
 * shared Volley queue behind one ProgressDialog.
 */
package com.sollaro.osmessenger.Activities.Ktp;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sollaro.osmessenger.AppClass.AppController;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Utilities.CustomBaseActivity;
import com.sollaro.osmessenger.Utilities.Kependudukan;
import com.sollaro.osmessenger.Utilities.SessionLoginSharedPref;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//KtpAdvance extends CustomBaseActivity dan implements navigasi drawer menu
public class KtpAdvance extends CustomBaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, SearchView.OnQueryTextListener{

    private SearchView searchView;
    /**
     * Birth-date, region and page spinners. Every adapter given to them holds at least one entry,
     * so getSelectedItem() in the advanced request returns an item and not null.
     */
    private Spinner sp_tgl,sp_bln,sp_thn,sp_prop,sp_kab,sp_kec,sp_pages;
    private EditText edit_nama_lgkp,edit_tp_lhr,edit_nama_ibu,edit_nama_ayah,edit_no_kk;
    private LinearLayout ly_atas,ly_watermarking;
    private RelativeLayout relativeLayout_adv;

    private SessionLoginSharedPref sessionLoginSharedPref;
    private TextView watermarking;
    private GradientDrawable border;
    private Button btn_submit;

    private AVLoadingIndicatorView loadingView;

    /**
     * Codes returned by the Kependudukan lookups. The province listener sets no_prop and the
     * regency listener sets no_kab. The regency and district lookups read them, so the province
     * code must be resolved before a regency can be resolved.
     */
    private String no_prop,no_kab;


    //variabel judul halaman dari intent
    private String title;

    //listView untuk hasil pencarian
    private ListView listView;

    //ui untuk halaman detail
    private RelativeLayout relativeLayout;
    /**
     * Kept as fields because the copy listeners in listing read their text when a press ends, not
     * when the record is loaded.
     */
    private TextView tv_nik,tv_kk;

    /**
     * A session helper that each request method creates again, separate from the one onCreate uses
     * for privileges.
     */
    private SessionLoginSharedPref sessionSharePref;
    /**
     * One dialog is shared by both lookups. onCreate makes it non-cancelable, so it stays up until
     * a response or error callback dismisses it.
     */
    ProgressDialog progressDialog;
    // Whether the current NIK lookup has already been issued again after a timeout.
    private boolean nikRetried;
    /**
     * dataSession is read just before each request is queued, because getParams takes access_token
     * from it when Volley builds the body.
     */
    private HashMap<String, String> dataSession,dataLocation;
    private String url;

    //Setting coppyClipboard
    private ClipData myClip;
    /**
     * Replaced each time listings or clearList runs. The ListView always shows the newest adapter.
     */
    private SimpleAdapter simpleAdapter;
    /**
     * Wall-clock time in milliseconds of the last ACTION_DOWN on the NIK row. The matching
     * ACTION_UP subtracts it to get the press length.
     */
    private long lastTouchDown;
    /**
     * Presses shorter than this many milliseconds (200) count as quick clicks on the NIK row.
     */
    private static int CLICK_ACTION_THRESHHOLD = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //halaman ini menggunakan external file xml sebagai ui
        super.onCreate(savedInstanceState);
        // The layout contains both the search form and the detail panel, and the code toggles
        // between them.
        setContentView(R.layout.activity_ktp_advance);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //tombol back pada action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        //setting watermarking
        ly_watermarking = findViewById(R.id.ly_watermarking);
        // Hidden by default. The privilege check below can make it visible.
        ly_watermarking.setVisibility(View.GONE);

        //dapatkan title dari intent
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // The title feeds the page title here and the SearchView hint in onCreateOptionsMenu.
            title = bundle.getString("TITLE_ACTIVITY");
            setTitle(title+" "+"SEARCH");
        }

        sessionLoginSharedPref = new SessionLoginSharedPref(this);

        //cek privilage
        try {
            // Tangkap error
            JSONObject jObj = new JSONObject(sessionLoginSharedPref.getPrivilage());
            // Tampung data dari array privilage pada index screenshot
            Boolean screenshoot = jObj.getBoolean("screenshot");
            // With screenshot false, FLAG_SECURE blocks screenshots and screen capture of this
            // window.
            if (!screenshoot){
                // Jika tidak diizinkan maka tidak bisa screenshot
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
            Boolean watermark = jObj.getBoolean("watermark");
            // When the watermark flag is false, the layer is shown and filled with case_agent
            // repeated 150 times, each copy followed by a space. For example, "AG7" becomes a
            // 600-character string "AG7 AG7 … ".
            if (!watermark){
                ly_watermarking.setVisibility(View.VISIBLE);
                watermarking = findViewById(R.id.txt_watermarking);
                StringBuilder stringBuilder = new StringBuilder();
                String caseAgent = jObj.getString("case_agent");
                for (int i=0;i < 150;i++){
                    stringBuilder.append(caseAgent);
                    stringBuilder.append(" ");
                }

                // The watermark text is written to the log as well as the TextView.
                Log.e("wm",stringBuilder.toString());
                watermarking.setText(stringBuilder.toString());

            }else {
                ly_watermarking.setVisibility(View.GONE);
            }
        }catch (Exception e){
            // Jika privilage tidak terbaca maka screenshot tidak diizinkan
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // A GradientDrawable with no colour or stroke set in this code, used only as the
        // birth-date row background.
        border = new GradientDrawable();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        // android.R.id.list is the ListView that listings and clearList fill with advanced-search
        // results.
        listView = (ListView) findViewById(android.R.id.list);

        //setup ui for detail

        // Sembunyikan dulu halaman r_ly untuk detail
        relativeLayout = findViewById(R.id.r_ly);
        relativeLayout.setVisibility(View.GONE);

        // tampilkan halaman advance
        relativeLayout_adv = findViewById(R.id.r_ly_advance);
        relativeLayout_adv.setVisibility(View.VISIBLE);

        LinearLayout my_layout = findViewById(R.id.ly_tgl_lahir);
        int sdk = android.os.Build.VERSION.SDK_INT;
        // setBackground only exists from API 16 (JELLY_BEAN), so older devices use the deprecated
        // setBackgroundDrawable.
        if(sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            my_layout.setBackgroundDrawable(border);
        } else {
            my_layout.setBackground(border);
        }

        ly_atas = findViewById(R.id.ly_atas);
        // The results header stays hidden until listings has rows to show. clearList hides it
        // again.
        ly_atas.setVisibility(View.GONE);

        edit_nama_lgkp = findViewById(R.id.input_nama);
        edit_no_kk = findViewById(R.id.input_kk);
        edit_tp_lhr = findViewById(R.id.input_tp_lhr);
        edit_nama_ibu = findViewById(R.id.input_nama_ibu);
        edit_nama_ayah = findViewById(R.id.input_nama_ayah);

        sp_tgl = findViewById(R.id.input_tgl);
        sp_bln = findViewById(R.id.input_bulan);
        sp_thn = findViewById(R.id.input_tahun);
        sp_prop = findViewById(R.id.input_propinsi);
        sp_kab = findViewById(R.id.input_kabupaten);
        sp_kec = findViewById(R.id.input_kecamatan);
        sp_pages = findViewById(R.id.input_pages);

        //tambahkan list
        // list spinner untuk tanggal lahir TGL
        List<String> list_tgl = new ArrayList<String>();
        // A blank first entry lets the user leave the day unset, and the request then sends "" as
        // tgl_lahir. Days are zero-padded, so 7 becomes "07".
        list_tgl.add("");
        for(int i = 1; i<=31 ;i++){
            if (i<10){
                list_tgl.add("0"+i);
            }else{
                list_tgl.add(""+i);
            }

        }

        // list spinner untuk tanggal lahir BLN
        List<String> list_bln = new ArrayList<String>();
        // Same blank-first pattern for months, padded "01" to "12".
        list_bln.add("");
        for(int ib = 1; ib<=12 ;ib++){
            if(ib<10){
                list_bln.add("0"+ib);
            }else{
                list_bln.add(""+ib);
            }

        }

        // list spinner untuk tanggal lahir 1945 - 2019
        List<Object> list_thn = new ArrayList<Object>();
        // The first entry is a String and the rest are Integers, hence List<Object>. getParams
        // sends toString(), so 1990 goes out as "1990" and the blank as "".
        list_thn.add("");
        for(int it = 1945; it<=2019 ;it++){
            list_thn.add(it);
        }

        // List spinner untuk pages
        List<String> list_pg = new ArrayList<String>();
        // The starting page choices are "1" to "10". updateSpinner replaces them after every
        // successful advanced search.
        for(int i =1 ; i<=10;i++){
            list_pg.add(""+i);

        }


        //data adapter untuk tanggal
        ArrayAdapter<String> dataAdapter_tgl = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list_tgl);
        dataAdapter_tgl.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_tgl.setAdapter(dataAdapter_tgl);

        //data adapter untuk bulan
        ArrayAdapter<String> dataAdapter_bln = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list_bln);
        dataAdapter_bln.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_bln.setAdapter(dataAdapter_bln);

        //data adapter untuk tahun 1945 - 2019
        ArrayAdapter<Object> dataAdapter_thn = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_item, list_thn);
        dataAdapter_thn.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_thn.setAdapter(dataAdapter_thn);

        //data adapter untuk pages
        ArrayAdapter<String> dataAdapter_pg = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list_pg);
        dataAdapter_pg.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_pages.setAdapter(dataAdapter_pg);

        // The province names from kependudukan.propinsi() become the first level of the region
        // chain.
        Kependudukan kependudukan = new Kependudukan();
        //data adapter untuk propinsi
        ArrayList<String> list_prop = kependudukan.propinsi();
        ArrayAdapter<String> dataAdapter_prop = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list_prop);
        dataAdapter_prop.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_prop.setAdapter(dataAdapter_prop);

        // check spinner kabupaten
        sp_prop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A non-blank province resolves its code into no_prop and loads that province's
                // regencies. The blank entry resets regency and district through clear_kab.
                // Spinners also report their initial selection, so this can run once with the
                // first item when the layout appears.
                if(!sp_prop.getSelectedItem().toString().equals("")){
                    //insert metode untuk no prop
                    Kependudukan kependudukan = new Kependudukan();
                    String cari_prop = sp_prop.getSelectedItem().toString();
                    no_prop = kependudukan.cari_propinsi(cari_prop);

                    Toast.makeText(KtpAdvance.this,"PILIH "+sp_prop.getSelectedItem().toString(),Toast.LENGTH_SHORT).show();
                    list_kabupaten(kependudukan.cari_kabupaten(no_prop));
                }else{
                    clear_kab();

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // clear_kab already calls clear_kec, so the following call repeats work but leaves both
        // lower spinners holding just the blank entry.
        clear_kab();
        clear_kec();



        btn_submit = findViewById(R.id.btn_submit);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(KtpAdvance.this,"SUBMIT",Toast.LENGTH_SHORT).show();
                // Sends the advanced search with whatever the form holds at the moment of the tap.
                getMesageFromServerList();
            }
        });


    }



    /**
     * Puts the given regency names into sp_kab and attaches its listener. The listener resolves
     * no_kab against the current no_prop and loads the districts for that pair.
     */
    private void list_kabupaten(ArrayList kbpt){
        ArrayAdapter<String> dataAdapter_kab = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, kbpt);
        dataAdapter_kab.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_kab.setAdapter(dataAdapter_kab);

        // check spinner kabupaten
        sp_kab.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The blank regency entry clears the districts. Any other regency triggers the
                // lookup below.
                if(!sp_kab.getSelectedItem().toString().equals("")){
                    //insert metode untuk kec
                    Kependudukan kependudukan = new Kependudukan();
                    String cari_kab = sp_kab.getSelectedItem().toString();
                    no_kab = kependudukan.cari_no_kabupaten(no_prop,cari_kab);

                    Toast.makeText(KtpAdvance.this,"PILIH "+sp_kab.getSelectedItem().toString(),Toast.LENGTH_SHORT).show();
                    // cari_kecamatan also takes the application context, unlike the province and
                    // regency lookups.
                    list_kecamatan(kependudukan.cari_kecamatan(getApplicationContext(),no_prop,no_kab));
                }else{
                    clear_kec();

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Resets regency to a single blank entry, so kab_name is sent as "". Districts are cleared as
     * well, because they depend on the regency.
     */
    private void clear_kab(){
        List<String> clear_kab = new ArrayList<>();
        clear_kab.add("");
        ArrayAdapter<String> noKab = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, clear_kab);
        noKab.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_kab.setAdapter(noKab);

        clear_kec();
    }

    /**
     * The district choice is not resolved to a code. Its listener only shows a toast, and the
     * request later sends the district name as shown.
     */
    private void list_kecamatan(ArrayList kcmtn){
        ArrayAdapter<String> dataAdapter_kec = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, kcmtn);
        dataAdapter_kec.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_kec.setAdapter(dataAdapter_kec);
        // check spinner kecamatan
        sp_kec.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(KtpAdvance.this,"PILIH "+sp_kec.getSelectedItem().toString(),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Leaves a single blank district, so kec_name is sent as "".
     */
    private void clear_kec(){
        List<String> clear_kec = new ArrayList<>();
        clear_kec.add("");
        ArrayAdapter<String> nokec = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, clear_kec);
        nokec.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_kec.setAdapter(nokec);
    }



    @Override
    public void onBackPressed() {
        // Back closes the activity directly, whichever panel is showing.
        finish();
    }



    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        return true;
    }

    //untuk icon pojok kanan atas pada action bar untuk searchView
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search_main);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);

        searchView.setQueryHint("Search By "+title);
        // The search field takes digits, matching the numeric NIK sent by getMesageFromServer.
        searchView.setInputType(InputType.TYPE_CLASS_NUMBER);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }


    //mulai ketik search
    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.i("TEXT SEARCH", query);
        nikRetried = false;
        getMesageFromServer(query);
        // Focus leaves the search field once the lookup is queued.
        searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Emptying the query returns from the detail panel to the form. Non-empty edits do nothing
        // until submit.
        if(newText.length() == 0){
            relativeLayout.setVisibility(View.GONE);
            relativeLayout_adv.setVisibility(View.VISIBLE);
        }
        return true;
    }


    //API : NIK
    private void getMesageFromServer(final String msg){
        progressDialog.setMessage("Please Wait");
        progressDialog.show();
        // The old detail is hidden first so a previous person is not left on screen while the new
        // result loads.
        relativeLayout.setVisibility(View.GONE);

        sessionSharePref = new SessionLoginSharedPref(this);
        dataSession = sessionSharePref.getUserDetails();

        url = Url.getDetailNik;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try{
                    Log.i("RESPONSE : ", response);
                    JSONObject object = new JSONObject(response);
                    //tampilkan detail NIK
                    listing(object);
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }


                }catch(Exception e) {
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }

                    Log.e("ERROR",e.getMessage());

                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                       // The first timeout re-issues the lookup once through this same method. A
                       // second timeout, or any other error, dismisses the dialog and leaves the
                       // detail panel hidden.
                       if (error instanceof TimeoutError && !nikRetried){
                           // On a first timeout the same NIK lookup is issued once more, and the
                           // progress dialog stays up for it.
                           nikRetried = true;
                           getMesageFromServer(msg);
                       } else if(progressDialog != null){
                            progressDialog.dismiss();
                        }
                    }
                }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The body holds the NIK, the clientId and the session access token. Volley reads
                // these when it builds the request, not when it is created.
                params.put("nik", msg);
                params.put("clientId","YOUR_CLIENT_ID");
                params.put("accessToken", dataSession.get("access_token"));

                Log.i("USER LOG : ", "clientId : YOUR_CLIENT_ID");
                return params;
            }


        };
        // Queued on the app-wide Volley queue. No retry policy is set here, so Volley's default
        // applies.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Fills the detail panel from the first element of "content", with the NIK taken from the
     * top-level "nik". status false shows the server message as a toast. A true status with an
     * empty array changes nothing. A missing field throws, and the catch keeps the fields already
     * set while the panels stay unswapped.
     */
    private void listing(JSONObject object){
        try{
            Boolean statusBool = object.getBoolean("status");
            if(statusBool){
                JSONArray jsonArray = object.getJSONArray("content");
                if(jsonArray.length() != 0 ){

                    String nik = object.getString("nik");

                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String nama = jsonObject.getString("NAMA_LGKP");
                    String no_kk = jsonObject.getString("NO_KK");
                    String status_hub = jsonObject.getString("STAT_HBKEL");

                    ImageView my_image = findViewById(R.id.image_profile);
                    // A JSON null FOTO loads a placeholder picture through Picasso. Otherwise FOTO
                    // is base64 without line wraps and is decoded to a Bitmap. BitmapFactory
                    // returns null for undecodable bytes, which leaves the ImageView empty.
                    if(jsonObject.isNull("FOTO")){

                        Picasso.with(getApplicationContext()).
                                load("http://chittagongit.com//images/user-icon-vector/user-icon-vector-3.jpg").
                                into(my_image);
                    }else {
                        byte[] data = Base64.decode(jsonObject.getString("FOTO"), Base64.NO_WRAP);
                        InputStream inputStream = new ByteArrayInputStream(data);
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        my_image.setImageBitmap(bitmap);
                    }

                    TextView text_nama = findViewById(R.id.nama);
                    text_nama.setText(nama);

                    tv_nik = findViewById(R.id.nik);
                    tv_nik.setText(nik);


                    tv_kk = findViewById(R.id.kk);
                    tv_kk.setText(no_kk);


                    TextView text_status_hub = findViewById(R.id.st_hub);
                    text_status_hub.setText(status_hub);

                    String tp_lhr = jsonObject.getString("TMPT_LHR");
                    String tgl_lhr = jsonObject.getString("TGL_LHR");

                    TextView tv_tp_lhr = findViewById(R.id.tp_lhr);
                    tv_tp_lhr.setText(tp_lhr);

                    TextView tv_tgl_lhr = findViewById(R.id.tg_lhr);
                    tv_tgl_lhr.setText(tgl_lhr);

                    String agama = jsonObject.getString("AGAMA");
                    String jns_klmn =jsonObject.getString("JENIS_KLMIN");
                    String st_kawin = jsonObject.getString("STATUS_KAWIN");
                    String jn_kerja = jsonObject.getString("JENIS_PKRJN");
                    String pd_akh = jsonObject.getString("PDDK_AKH");

                    TextView tv_agama= findViewById(R.id.agama);
                    tv_agama.setText(agama);

                    TextView tv_jns_klmn = findViewById(R.id.jns_klmn);
                    tv_jns_klmn.setText(jns_klmn);

                    TextView tv_st_kawin = findViewById(R.id.st_kawin);
                    tv_st_kawin.setText(st_kawin);

                    TextView tv_jn_kerja = findViewById(R.id.jn_kerja);
                    tv_jn_kerja.setText(jn_kerja);

                    TextView tv_pd_akh = findViewById(R.id.pd_akh);
                    tv_pd_akh.setText(pd_akh);

                    String alamat = jsonObject.getString("ALAMAT");
                    // RT and RW are joined with a slash, so "003" and "005" show as "003 / 005".
                    String rt_rw = jsonObject.getString("NO_RT") +" / "+jsonObject.getString("NO_RW");
                    String kelurahan = jsonObject.getString("KEL_NAME");
                    String kecamatan = jsonObject.getString("KEC_NAME");
                    String kabupaten = jsonObject.getString("KAB_NAME");
                    String propinsi = jsonObject.getString("PROP_NAME");

                    TextView tv_alamat = findViewById(R.id.alamat);
                    tv_alamat.setText(alamat);

                    TextView tv_rt_rw = findViewById(R.id.rt_rw);
                    tv_rt_rw.setText(rt_rw);

                    TextView tv_kelurahan = findViewById(R.id.kelurahan);
                    tv_kelurahan.setText(kelurahan);

                    TextView tv_kecamatan = findViewById(R.id.kecamatan);
                    tv_kecamatan.setText(kecamatan);

                    TextView tv_kabupaten = findViewById(R.id.kabupaten);
                    tv_kabupaten.setText(kabupaten);

                    TextView tv_propinsi = findViewById(R.id.propinsi);
                    tv_propinsi.setText(propinsi);


                    String nm_ayah = jsonObject.getString("NAMA_LGKP_AYAH");
                    String nik_ayah = jsonObject.getString("NIK_AYAH");
                    String nm_ibu = jsonObject.getString("NAMA_LGKP_IBU");
                    String nik_ibu = jsonObject.getString("NIK_IBU");

                    TextView tv_nm_ayah = findViewById(R.id.nama_ayah);
                    tv_nm_ayah.setText(nm_ayah);

                    TextView tv_nik_ayah = findViewById(R.id.nik_ayah);
                    tv_nik_ayah.setText(nik_ayah);

                    TextView tv_nm_ibu = findViewById(R.id.nama_ibu);
                    tv_nm_ibu.setText(nm_ibu);

                    TextView tv_nik_ibu = findViewById(R.id.nik_ibu);
                    tv_nik_ibu.setText(nik_ibu);


                    // The listeners below are set again each time a record loads, and each one
                    // replaces the previous one on the same view.
                    final LinearLayout buttonLayout = findViewById(R.id.ly_nik);
                    // Touches are timed by hand between ACTION_DOWN and ACTION_UP. Under 200 ms
                    // counts as a quick click. Over 1500 ms copies the NIK with a toast. From 200 to
                    // 1500 ms, only the background is restored. For example, a 1.6 s hold copies
                    // and shows "COPY <nik>".
                    buttonLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch(event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    // Returning true from ACTION_DOWN claims the gesture. Without
                                    // it the view would not receive the ACTION_UP that measures
                                    // the press.
                                    lastTouchDown = System.currentTimeMillis();
                                    buttonLayout.setBackgroundColor(Color.LTGRAY); // Let the button look like its being pressed down
                                    return true;
                                case MotionEvent.ACTION_UP:
                                    Log.e("TEST WAKTU",System.currentTimeMillis() - lastTouchDown +" "+ CLICK_ACTION_THRESHHOLD);
                                    // A quick click only writes a log line. Nothing is copied.
                                    if (System.currentTimeMillis() - lastTouchDown < CLICK_ACTION_THRESHHOLD) {
                                        Log.w("App", "You have quick clicked!");
                                    }else {
                                        if ((System.currentTimeMillis() - lastTouchDown) > 1500) {
                                            Log.w("App", "You have LONG clicked!");
                                            Toast.makeText(KtpAdvance.this, "COPY " +tv_nik.getText().toString(), Toast.LENGTH_SHORT).show();
                                            ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("copyId", tv_nik.getText().toString()));
                                        }
                                    }
                                    // The background is reset on every ACTION_UP, whatever the
                                    // press length.
                                    buttonLayout.setBackgroundColor(Color.TRANSPARENT); // Let the button look like its being released
                                    return true;
                                default:
                                    // Any other action is not consumed.
                                    return false;
                            }
                        }
                    });

                    final LinearLayout buttonLayoutKk = findViewById(R.id.ly_kk);
                    // The KK row uses the platform long-press instead of manual timing, so its
                    // copy fires at the system long-press delay while the finger is still down.
                    buttonLayoutKk.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            Toast.makeText(KtpAdvance.this, "COPY " +tv_kk.getText().toString(), Toast.LENGTH_SHORT).show();
                            ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("copyId", tv_kk.getText().toString()));
                            return true;
                        }
                    });


                    // The panels swap only after every field has been set, so a parse failure
                    // above leaves the form visible.
                    relativeLayout_adv.setVisibility(View.GONE);
                    relativeLayout.setVisibility(View.VISIBLE);
                }

            }else{
                Toast.makeText(getApplicationContext(),object.getString("message"),Toast.LENGTH_SHORT).show();
            }
        }catch(Exception e){
            Log.e("ERROR LISTING",e.getMessage());
        }
    }

    /**
     * Shows a modal result dialog with a single button that closes it. setCancelable(false) keeps
     * back presses and outside touches from closing it.
     */
    private void alertD(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Result");
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    //set untuk ya-nya
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The advanced search. It clears the old list first, POSTs every form field with the chosen
     * page, then builds the result rows and the page spinner from the reply and reports the total
     * in a dialog.
     */
    private void getMesageFromServerList(){
        progressDialog.setMessage("Please Wait");
        progressDialog.show();


        sessionSharePref = new SessionLoginSharedPref(this);
        dataSession = sessionSharePref.getUserDetails();


        // Old results and the header disappear before the new request, so they never mix with a
        // new reply or outlive a failed one.
        clearList();

        url = Url.getAdvanceNik;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try{
                    Log.i("RESPONSE : ", response);
                    if(progressDialog != null){
                        // The dialog is dismissed before parsing, so the result alert below does
                        // not appear on top of it.
                        progressDialog.dismiss();
                    }
                    JSONObject object = new JSONObject(response);
                    Boolean statusBool = object.getBoolean("status");
                    if(statusBool){
                        JSONArray jsonArray = object.getJSONArray("content");
                        List<String> name = new ArrayList<String>();
                        List<String> nik = new ArrayList<String>();
                        // maxPage comes from TOTAL_COUNT of the first record only. With an empty
                        // "content" it stays 0, the page spinner falls back to 1–5, an empty list
                        // is shown and the alert reads "Total : 0".
                        int maxPage = 0 ;
                        for(int i = 0 ; i<jsonArray.length();i++){
                            JSONObject my_data = jsonArray.getJSONObject(i);
                            String nm =my_data.getString("NAMA_LGKP");
                            String niks=my_data.getString("NIK");

                            // Each row title is the full name followed by the birth date in
                            // parentheses. The NIK array supplies the second line and the value
                            // that tap and long press use.
                            name.add(nm + " ( "+my_data.getString("TGL_LHR")+" )");
                            nik.add(niks);

                            if (i==0){

                                maxPage = my_data.getInt("TOTAL_COUNT");
                            }
                        }

                        // TOTAL_COUNT is used both as the number of page choices and as the alert
                        // total. For example, 3 gives pages "1", "2", "3" and "Total : 3".
                        updateSpinner(maxPage);
                        // The name array is passed again as the last argument, and print_format
                        // and print_code are both passed as empty strings.
                        listings(name.toArray(new String[0]), nik.toArray(new String[0]) ,"","",name.toArray(new String[0]));

                        String result = "Total : "+maxPage;
                        alertD(result);

                    }else{
                        alertD(object.getString("message"));
                        // A false status shows the server message and clears the list once more.
                        clearList();


                    }

                }catch(Exception e) {
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }

                    Log.e("ERROR",e.getMessage());

                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A timeout here is only logged and is not re-sent by this listener. Every
                        // error path dismisses the dialog.
                        if (error instanceof TimeoutError){
                            Log.e("TIME OUT","ULANGI REQUEST");
                        }
                        if(progressDialog != null){
                            progressDialog.dismiss();
                        }
                    }
                }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Text fields are sent exactly as typed. Spinners left on their blank entry send
                // "". Page numbers go out as their string labels, for example "2".
                params.put("nama",edit_nama_lgkp.getText().toString());
                params.put("no_kk",edit_no_kk.getText().toString());
                params.put("tmpt_lhr",edit_tp_lhr.getText().toString());
                params.put("nama_lgkp_ibu",edit_nama_ibu.getText().toString());
                params.put("nama_lgkp_ayah",edit_nama_ayah.getText().toString());
                params.put("tgl_lahir",sp_tgl.getSelectedItem().toString());
                params.put("bln_lahir",sp_bln.getSelectedItem().toString());
                params.put("thn_lahir",sp_thn.getSelectedItem().toString());
                params.put("prop_name",sp_prop.getSelectedItem().toString());
                params.put("kab_name",sp_kab.getSelectedItem().toString());
                params.put("kec_name",sp_kec.getSelectedItem().toString());
                params.put("pages",sp_pages.getSelectedItem().toString());
                params.put("clientId","YOUR_CLIENT_ID");
                params.put("accessToken", dataSession.get("access_token"));

                Log.i("USER LOG : ", "clientId : YOUR_CLIENT_ID");
                return params;
            }


        };
        // 40 000 ms timeout, one retry and a backoff multiplier of 0. Volley grows the timeout by
        // timeout × multiplier, so the retry also waits 40 s, which is about 80 s before the error
        // callback in the worst case.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(40000,    // time
                1,
                0));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Rebuilds the page spinner with "1" to max. For example, max 4 gives "1" to "4", while 0 or a
     * negative value gives "1" to "5". A new adapter selects its first entry, so the next submit
     * asks for page 1 unless another page is chosen.
     */
    private void updateSpinner(int max){

        List<String> list_pg = new ArrayList<String>();
        for(int i =1 ; i<=max;i++){
            list_pg.add(""+i);

        }
        if(max < 1){
            for(int i =1 ; i<=5;i++){
                list_pg.add(""+i);

            }
        }


        ArrayAdapter<String> dataAdapter_pg = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list_pg);
        dataAdapter_pg.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_pages.setAdapter(dataAdapter_pg);
    }

    /**
     * Builds one two-line row per result (title over detail) into a new SimpleAdapter. Rows follow
     * the array order, so a row's position indexes detail directly in the tap and long-press
     * handlers.
     */
    private void listings(String[] title, final String[] detail,String print_format,String print_code,String[] small){
        List<Map<String, String>> data = new ArrayList<>();
            for (int i = 0; i < title.length; i++) {
                Map<String, String> datum = new HashMap<>(2);
                datum.put("titleKey", title[i]);
                datum.put("detailKey", detail[i]);
                data.add(datum);
            }

            // Create a new SimpleAdapter (instead of ArrayAdapter) and set its data source to the new ArrayList.
             simpleAdapter = new SimpleAdapter(this, data,
                    android.R.layout.simple_expandable_list_item_2, new String[]{"titleKey", "detailKey"},
                    new int[]{android.R.id.text1, android.R.id.text2});

            // Bind the new adapter to the ListView to display the items.
            listView.setAdapter(simpleAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    String itemPosition     = listView.getItemAtPosition(position).toString();
                        Intent intent = new Intent(KtpAdvance.this, KtpSearchNik.class);
                        intent.putExtra("TITLE_ACTIVITY", "BASIC");
                        // A tap opens KtpSearchNik in its "BASIC" mode with the row's NIK as
                        // no_ktp.
                        intent.putExtra("no_ktp",detail[position]);
                        startActivity(intent);
                }
            });


        final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);


        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                String itemPosition     = listView.getItemAtPosition(position).toString();
                Toast.makeText(getApplicationContext(), "Copy "+detail[position],
                        Toast.LENGTH_SHORT).show();

                String text = "";

                // A long press copies the row's NIK, not the visible title, to the clipboard and
                // consumes the event, so the tap handler does not also run.
                text = detail[position];
                myClip = ClipData.newPlainText("text", text);
                clipboard.setPrimaryClip(myClip);

                return true;
            }
        });
            // The results header is shown whenever listings runs, even when the arrays are empty.
            ly_atas.setVisibility(View.VISIBLE);

        }

    /**
     * Binds an empty adapter with the same row layout and keys as listings, and hides the results
     * header.
     */
    private void clearList(){

        List<Map<String, String>> clear = new ArrayList<>();

        // Create a new SimpleAdapter (instead of ArrayAdapter) and set its data source to the new ArrayList.
        simpleAdapter = new SimpleAdapter(this, clear,
                android.R.layout.simple_expandable_list_item_2, new String[]{"titleKey", "detailKey"},
                new int[]{android.R.id.text1, android.R.id.text2});

        // Bind the new adapter to the ListView to display the items.
        listView.setAdapter(simpleAdapter);
        ly_atas.setVisibility(View.GONE);
    }
}
