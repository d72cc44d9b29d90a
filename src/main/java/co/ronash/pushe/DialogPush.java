/*
 * Turns a push message into either a link opened in another app or an on-screen panel, driven by
 * JSON fields cached in static strings. setJson must run before this activity starts, because
 * onCreate reads only those statics. An empty string means "absent" everywhere, and every feature
 * is skipped when its field is empty. onCreate stores the ads type, shows an optional toast, then
 * branches on type: link types fire a view intent and close, while "dialog" builds the panel in
 * showDialog. The panel's button and image both lead to onClickDialog, and its images load off the
 * main thread through DownloadImageFromInternet.
 */
package co.ronash.pushe;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvovio.torcher.flashlight.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * The fields are static, so they are shared by every instance of this activity, and a later
 * setJson call changes what any later onCreate shows.
 */
public class DialogPush extends Activity {

    /**
     * Each field holds the string value of the JSON key with the same name, or "" when that key
     * was missing.
     */
    static public String url = "";
    static public String type = "";
    static public String matn_bala = "";
    static public String matn = "";
    static public String title = "";
    static public String ads_btn_title="";
    static public String url_ax = "";
    static public String toast_text = "";
    static public String icon = "";

    static public String ads_type = "";
    static public String set_package = "";
    static public String finish = "";
    static public String package_name = "";

    /**
     * A missing key resets its field to "" rather than keeping the previous message's value. For
     * example, {"type":"web","url":"x"} leaves title as "", so no title appears. If getString
     * throws partway through, the fields already assigned keep the new values, the rest keep the
     * old ones, and the exception is swallowed.
     */
    public static void setJson(JSONObject json) {
        try {
            // Log the incoming message
            Log.i("json",json.toString());
            type           = json.has("type") ? json.getString("type") : "" ;
            icon           = json.has("icon") ? json.getString("icon") : "" ;
            toast_text     = json.has("toast_text") ? json.getString("toast_text") : "" ;
            title          = json.has("title") ? json.getString("title") : "" ;
            matn_bala      = json.has("matn_bala") ? json.getString("matn_bala") : "" ;
            url_ax         = json.has("url_ax") ? json.getString("url_ax") : "" ;
            url            = json.has("url") ? json.getString("url") : "" ;
            matn           = json.has("matn") ? json.getString("matn") : "" ;
            ads_btn_title  = json.has("ads_btn_title") ? json.getString("ads_btn_title") : "" ;
            ads_type       = json.has("ads_type") ? json.getString("ads_type") : "" ;
            set_package    = json.has("set_package") ? json.getString("set_package") : "" ;
            package_name   = json.has("package_name") ? json.getString("package_name") : "" ;
            finish         = json.has("finish") ? json.getString("finish") : "" ;
        } catch (Exception j) {
        }

    }

    /**
     * Writes the value under key "myads" in the private "Prefs" file. apply updates the in-memory
     * copy at once and writes to disk in the background.
     */
    public void setAdsType(String adstype) {
        SharedPreferences prefs = getSharedPreferences("Prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("myads", adstype);
        Log.i("myads", adstype);
        editor.apply();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // An empty ads_type leaves the stored value untouched.
            if (!ads_type.isEmpty()) {
                setAdsType(ads_type);
            }
            if (!toast_text.isEmpty()) {
                Toast.makeText(getApplicationContext(), toast_text, Toast.LENGTH_LONG).show();
            }

            // These three type strings share one plain view intent that any capable app may
            // handle. If none can, ActivityNotFoundException lands in the catch below, which
            // closes the activity.
            if (Arrays.asList("telegram", "bazaar", "web").contains(DialogPush.type)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                finish();
            } else if (DialogPush.type.equals("instagram")) {
                // setPackage limits the intent to one fixed app. If that app is not installed,
                // startActivity throws, and the catch closes the activity.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage("com.instagram.android"));
                finish();
            } else if (DialogPush.type.equals("set_package")) {
                // Same as above, but the target app comes from the message's package_name.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(package_name));
                finish();
            } else if (DialogPush.type.equals("dialog")) {
                // Only this branch keeps the activity open. "my_ads" and unknown types show
                // nothing beyond the toast.
                showDialog();
            } else if (DialogPush.type.equals("my_ads")) {
            }

            // This check is independent of type. For example, type "dialog" with finish "ok" lays
            // out the panel and then closes the activity at once.
            if (DialogPush.finish.equals("ok")) {
                finish();
            }


        } catch(ActivityNotFoundException anfe) {
            finish();
        }

    }


    /**
     * doInBackground runs on a worker thread, and onPostExecute runs on the main thread, where it
     * sets the result into the view given to the constructor. Any failure yields a null bitmap,
     * which leaves the view without an image.
     */
    private class DownloadImageFromInternet extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public DownloadImageFromInternet(ImageView imageView) {
            this.imageView = imageView;
        }

        protected Bitmap doInBackground(String... urls) {
            // Only the first URL passed to execute is used.
            String imageURL = urls[0];
            Bitmap bimage = null;
            try {
                InputStream in = new URL(imageURL).openStream();
                bimage = BitmapFactory.decodeStream(in);
                in.close();

            } catch (Exception e) {
                Log.e("Error Message", e.getMessage());
                e.printStackTrace();
            }


            return bimage;
        }

        protected void onPostExecute(Bitmap result) {
            imageView.setImageBitmap(result);
        }
    }

    private void showDialog() {

        // The panel is laid out in the activity's own window, not in a separate dialog.
        setContentView(R.layout.my_other);
        TextView ptitle = (TextView) findViewById(R.id.ptitle);
        TextView matnv = (TextView) findViewById(R.id.matn);
        TextView matn_balav = (TextView) findViewById(R.id.matn_bala);
        Button ads_btnv = (Button) findViewById(R.id.ads_btn);
        ImageView pexitv = (ImageView) findViewById(R.id.pexit);
        final ImageView ads_imgv = (ImageView) findViewById(R.id.ads_img);
        ImageView iconv = (ImageView) findViewById(R.id.picon);
        pexitv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.exit(0);
                finish();
            }
        });
        ads_btnv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDialog();
            }
        });
        ads_imgv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDialog();
            }
        });


        // All optional views are hidden first, so their visibility in the layout file has no
        // effect. Each one reappears only when its field is non-empty.
        ads_imgv.setVisibility(View.GONE);
        iconv.setVisibility(View.GONE);
        ads_btnv.setVisibility(View.GONE);
        ptitle.setVisibility(View.GONE);
        matnv.setVisibility(View.GONE);
        matn_balav.setVisibility(View.GONE);

        if (!url_ax.isEmpty()) {
            // The view is shown before the download finishes, so it stays blank until
            // onPostExecute fills it.
            ads_imgv.setVisibility(View.VISIBLE);

            new DownloadImageFromInternet(ads_imgv)
                    .execute(url_ax);
        }
        if (!DialogPush.icon.isEmpty()) {
            iconv.setVisibility(View.VISIBLE);
            new DownloadImageFromInternet(iconv)
                    .execute(DialogPush.icon);
        }
        if (!ads_btn_title.isEmpty()) {
            ads_btnv.setVisibility(View.VISIBLE);
            ads_btnv.setText(ads_btn_title);
        }
        if (!DialogPush.title.isEmpty()) {
            ptitle.setVisibility(View.VISIBLE);
            ptitle.setText(DialogPush.title);
        }
        if (!DialogPush.matn.isEmpty()) {
            matnv.setVisibility(View.VISIBLE);
            matnv.setText(DialogPush.matn);
        }
        if (!DialogPush.matn_bala.isEmpty()) {
            matn_balav.setVisibility(View.VISIBLE);
            matn_balav.setText(DialogPush.matn_bala);
        }

        final Dialog dialog = new Dialog(DialogPush.this);
        dialog.setContentView(R.layout.my_other);

    }

    private void onClickDialog() {
        // Uses the same url as the redirect types, so a dialog message needs url set for the
        // button or image to lead anywhere.
        Uri uri = Uri.parse(url);
        final Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(launchBrowser);
            System.exit(0);
            finish();
        } catch (ActivityNotFoundException anfe) {
            // If no app handles the link, the activity simply closes.
            finish();
        }
    }

    @Override
    public void finish() {
        // Delegates unchanged, so every finish call in this class behaves exactly like
        // Activity.finish.
        super.finish();
    }


}
