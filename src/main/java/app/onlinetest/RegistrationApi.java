/*
 * Builds the form parameters shared by every registration request and sends them through one
 * Volley queue. It also holds static helpers for opening links and store pages and for clearing a
 * saved cid. On its first successful run, buildParams derives the app's cid, variant, flavor,
 * store and content code from the package name and keeps them in PrepConstant statics. Later calls
 * reuse those values and refresh only the device, screen, time, token and saved-key fields.
 * sendRequest adds the content code and posts the map, routing failures to
 * RegistrationErrorListener.
 */
package app.onlinetest;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.Display;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import net.mprep.android.constants.PrepConstant;

/****************************
 * 		Api - registration
 *
 *
 *
 ************************************/
public final class RegistrationApi {

    /**
     * Created by callers on first use; readStoreId's cache lives on this object, so a new instance
     * repeats the lookup.
     */
    public static RegistrationApi instance;

    /**
     * Empty means not yet found; a failed lookup leaves it empty, so the next call tries again.
     */
    private String cachedName = "";

    /**
     * One queue serves every registration request, so its threads are started once.
     */
    private static RequestQueue queue;

    /** The shared queue, created from the application context on first use. */
    static RequestQueue requestQueue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    /**
     * buildParams runs first, so on a first call contentCode is set before it is read. The given
     * dialog is made non-cancelable and left for the listeners to dismiss.
     */
    public void sendRequest(final String message, final FragmentActivity context, boolean finishOnError, final LoadingDialog progressDialog, final RegistrationListener mpListener) {
        final Display display = context.getWindowManager().getDefaultDisplay();
        final int width = display.getWidth();
        final int height = display.getHeight();

        Map<String, String> defParams = buildParams(context, width, height);
        final String contentCode = PrepConstant.contentCode;
        defParams.put(decode(108, -28, 18), contentCode);

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Request request = new RegistrationRequest(Request.Method.POST, decode(141, 0, 7), new RegistrationErrorListener(this, progressDialog, context, finishOnError), mpListener, defParams);

        // Same policy as the confirm request: 30 s, then two retries at 90 s and 270 s, with
        // caching off.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 2, 2.0F));
        request.setShouldCache(false);
        requestQueue(context).add(request);
    }

    /**
     * Returns a fresh map on every call, so callers can add their own keys without affecting
     * others.
     */
    public HashMap<String, String> buildParams(Context context, int width, int height) {

        if (AttemptStore.instance == null) {
            AttemptStore.instance = new AttemptStore();
        }
        AttemptStore attemptStore = AttemptStore.instance;

        HashMap<String, String> params = new HashMap<>();

        // Don't bother to look up if already filled in
        if (PrepConstant.appCid == null || PrepConstant.appCid.trim().isEmpty()) {
            // The package name must start with the decoded prefix (indexOf is 0); otherwise no
            // derived static is set, appCid stays empty and the lookup runs again next call.
            String pn = context.getApplicationContext().getPackageName();

            if (pn!=null && pn.indexOf(decode(18, -19, 13))==0) {
                String prefix = decode(18, -19, 13);

                if (pn.contains(decode(178, -31, 7))) {
                    PrepConstant.variant = decode(35, -35, 7);
                }

                // appname_id is the prefix, plus the variant marker when the variant was detected;
                // the part after it, up to the first dot, is the content name, e.g. a remainder of
                // "maths.full" gives "maths".
                String appname_id = PrepConstant.variant.equals(decode(35, -35, 7)) ? (prefix + decode(178, -31, 7)) : prefix;

                String active_content_id = pn.substring(appname_id.length());
                String active_content = active_content_id.substring(0, active_content_id.indexOf("."));

                String cid_prefix = decode(80, -32, 12);
                String apk_cid = cid_prefix + active_content;
                // appCid is the decoded cid prefix plus the content name, with a decoded suffix
                // added for the variant.
                PrepConstant.appCid = PrepConstant.variant.equals(decode(35, -35, 7)) ? apk_cid + decode(116, -32, 7) : apk_cid;

                PrepConstant.store = decode(0, -28, 15);

                String sid = readStoreId(context);
                // Keeps the first three characters of the store id, e.g. "ABCDE" gives "ABC";
                // shorter ids, including "", are kept whole.
                PrepConstant.storeIdPrefix = (sid!=null && sid.length()>=3) ? sid.substring(0, 3) : sid;

                String flavor = decode(36, -35, 11);

                // indexOf greater than 0 requires the marker after the start of the name; the
                // first matching marker wins, else the default flavor stays.
                if (pn.indexOf(decode(124, -31, 18))>0) {
                    flavor = decode(222, -35, 0);
                } else if (pn.indexOf(decode(103, -33, 6))>0) {
                    flavor = decode(183, -35, 0);
                }

                PrepConstant.flavor = flavor;

                String size = "";

                // The first marker found in the package name picks the content code, and for three
                // of the four markers the variant picks a different code; with no match it stays
                // empty.
                if (pn.contains(decode(184, -34, 6))) {
                    size = decode(96, -34, -14);
                    if (PrepConstant.variant.equals(decode(35, -35, 7))) {
                        size = decode(98, -34, -14);
                    }
                } else if (pn.contains(decode(129, -34, 4))) {
                    size = decode(106, -34, -14);
                } else if (pn.contains("geo.")) {
                    size = decode(120, -34, -14);
                    if (PrepConstant.variant.equals(decode(35, -35, 7))) {
                        size = decode(100, -34, -14);
                    }
                } else if (pn.contains(decode(88, -31, 16))) {
                    size = decode(94, -34, -14);
                    if (PrepConstant.variant.equals(decode(35, -35, 7))) {
                        size = decode(122, -34, -14);
                    }
                }

                PrepConstant.contentCode = size;
            }
        }

        // These keys are sent on every call, whether or not the package lookup above ran.
        params.put(decode(124, -36, 2), PrepConstant.clientId);
        params.put(decode(131, -36, 0), PrepConstant.appCid);
        params.put(decode(131, -36, 11), PrepConstant.variant);

        try {
            // Device text is manufacturer, product and model joined by single spaces.
            String deviceDetails = Build.MANUFACTURER + " " + Build.PRODUCT + " " + Build.MODEL;
            params.put(decode(189, -35, 15), deviceDetails);
        }catch(Exception e){}


        params.put(decode(186, -36, 21), PrepConstant.storeIdPrefix);
        params.put(decode(79, -35, 21), readStoreId(context));
        // Numbers go as decimal strings; the timestamp is milliseconds since the epoch when the
        // map is built.
        params.put(decode(10, -35, 3), width + "");
        params.put(decode(93, -35, 3), height + "");
        String token = attemptStore.readToken(context.getApplicationContext());
        params.put(decode(178, -36, 8), token);
        params.put(decode(11, -35, 19), System.currentTimeMillis() + "");
        params.put(decode(102, -35, 18), PrepConstant.store);
        params.put(decode(124, -36, 4), PrepConstant.flavor);

        // With a cid, it sends the cid, the default ckey and the current ckey, each through
        // StringEncoder, and an exception silently skips the remaining puts. Without a cid, only
        // the default ckey is sent, under a different key and unencoded.
        if (!PrepConstant.cid.equals("")) {
            try{
                StringEncoder _base64 = new StringEncoder(PrepConstant.cid);
                params.put(decode(186, -35, 2), _base64.encode());
                StringEncoder defaultCkey = new StringEncoder(decode(84, -32, -20));
                params.put(decode(8, -34, 8), defaultCkey.encode());
                StringEncoder _ckey = new StringEncoder(PrepConstant.ckey);
                params.put(decode(187, -35, 2), _ckey.encode());
            }catch(Exception e){}
        } else {
            params.put(decode(177, -35, 8), decode(84, -32, -20));
        }

        Context ctx = context.getApplicationContext();

        // The cid and ckey saved by ConfirmationFragment.onResponse are read back and sent as
        // stored; a missing entry gives "" and zero bytes, so its key is left out.
        byte[] dj_cid_bytes = ctx
                .getSharedPreferences(AttemptStore.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(AttemptStore.KEY_CID, "")
                .getBytes();

        if (dj_cid_bytes!=null && dj_cid_bytes.length>0) {
            params.put(decode(188, -35, 0), new String(dj_cid_bytes));
        }

        byte[] dj_ckey_bytes = ctx
                .getSharedPreferences(AttemptStore.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(AttemptStore.KEY_CKEY, "")
                .getBytes();

        if (dj_ckey_bytes!=null && dj_ckey_bytes.length>0) {
            params.put(decode(131, -36, 13), new String(dj_ckey_bytes));
        }

        return params;
    }

    /**
     * Reads a metadata string for this package through reflection and caches it in cachedName.
     * NameNotFoundException leaves the cache empty; any other failure, including the exception
     * unwrapped from the reflective call, is rethrown unchecked through rethrow.
     */
    private String readStoreId(Context context) {
        try {
            if (cachedName.equals(""))
            {
                Context ctx = context.getApplicationContext();
                try {
                    PackageManager pm = ctx.getPackageManager();
                    String packageName = ctx.getPackageName();
                    Object pi;

                    try {

                        // Invokes a method taking a String and an int, found by name on a class
                        // named by decode, with the package name and GET_META_DATA; the catch
                        // swaps the reflection wrapper for the exception the call itself threw.
                        pi = Class.forName(decode(190, -4, 0)).
                                getMethod(decode(66, -23, 6), String.class, int.class).
                                invoke(pm, packageName, PackageManager.GET_META_DATA);

                    } catch (Throwable e) {
                        throw e.getCause();
                    }

                    // Reads a named field of the returned object as a String.
                    cachedName = (String) Class.forName(decode(37, -7, 0)).
                                            getField(decode(131, -26, 21)).
                                            get(pi);
                    // A lookup that finds no value leaves "", as a null form value would stop the
                    // request.
                    if (cachedName == null) cachedName = "";

                } catch (PackageManager.NameNotFoundException e) {
                }
            }
            return cachedName;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Links starting with tel: open the dialer without placing a call; every other link opens with
     * ACTION_VIEW, e.g. an https link in a browser.
     */
    public static void openLink(FragmentActivity activity, String link) {
        Uri uri = Uri.parse(link);
        String action = Intent.ACTION_VIEW;

        if(link.startsWith("tel:")) {
            action = Intent.ACTION_DIAL;
        }

        Intent intent = new Intent(action, uri);
        activity.startActivity(intent);
    }

    /**
     * When clear is true, it empties PrepConstant.cid and removes the stored cid, so the next
     * buildParams sends the default ckey; the stored ckey entry is not removed here.
     */
    public static void clearSavedRegistration(Context context, boolean clear, boolean clearac){
        if (AttemptStore.instance == null) {
            AttemptStore.instance = new AttemptStore();
        }
        AttemptStore attemptStore = AttemptStore.instance;
        byte[] dj_cid_bytes = context
                .getSharedPreferences(AttemptStore.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(AttemptStore.KEY_CID, "")
                .getBytes();

        if(clear && dj_cid_bytes!=null){
            PrepConstant.cid = "";
            attemptStore.remove(context, AttemptStore.KEY_CID);
        }
    }

    /**
     * PrepConstant.store, compared without case, picks the URI scheme: one literal store name and
     * one decoded name each get their own scheme, and anything else, including null, uses market.
     */
    public static void openStore(Activity activity, String fileId) {
        if (fileId==null || fileId.isEmpty()) {
            return;
        }

        try
        {
            if(PrepConstant.store!=null && PrepConstant.store.equalsIgnoreCase("samsungapps")) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps"+"://ProductDetail/" + fileId)));
            }else if(PrepConstant.store!=null && PrepConstant.store.equalsIgnoreCase(decode(12, -30, 18))) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("sam"+"://details?id=" + fileId)));
            }else {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + fileId)));
            }
        }
        catch (ActivityNotFoundException anfe)
        {
            // If nothing handles the store URI, the decoded store falls back to its own web page
            // and any other store to the Google Play web page.
            if(PrepConstant.store!=null && PrepConstant.store.equalsIgnoreCase(decode(12, -30, 18))){
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://slideme.org/app/"+fileId)));
                return;
            }
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + fileId)));

        }
    }

    /**
     * Step table read by decode; several calls start at index 7 with different lengths and seeds,
     * so their strings share entries.
     */
    private static final byte[] encodedStrings = {(byte) -2, (byte) -9, (byte) 26, (byte) -4, (byte) 3, (byte) -3, (byte) 5, (byte) -11, (byte) 6, (byte) 2, (byte) 21, (byte) 1, (byte) -5, (byte) -1, (byte) -3, (byte) 3, (byte) 10, (byte) -6, (byte) -7, (byte) 17, (byte) -68, (byte) 65, (byte) 5, (byte) 4, (byte) -11, (byte) 13, (byte) -64, (byte) 53, (byte) 15, (byte) -8, (byte) 16, (byte) -1, (byte) -4, (byte) -3, (byte) -52, (byte) 3, (byte) 10, (byte) 15, (byte) -8, (byte) 16, (byte) -1, (byte) -4, (byte) -3, (byte) -52, (byte) 55, (byte) 14, (byte) 1, (byte) 8, (byte) -13, (byte) 11, (byte) 8, (byte) -68, (byte) 68, (byte) -1, (byte) -61, (byte) 36, (byte) 19, (byte) 4, (byte) 10, (byte) -8, (byte) 8, (byte) 0, (byte) -26, (byte) 39, (byte) -6, (byte) 11, (byte) 0, (byte) 17, (byte) -34, (byte) 19, (byte) 4, (byte) 10, (byte) -8, (byte) 8, (byte) 0, (byte) -26, (byte) 39, (byte) -6, (byte) 11, (byte) -6, (byte) 5, (byte) 4, (byte) -11, (byte) 13, (byte) 5, (byte) 4, (byte) -11, (byte) 13, (byte) 6, (byte) -18, (byte) 15, (byte) 8, (byte) -68, (byte) 6, (byte) -2, (byte) -26, (byte) -2, (byte) -28, (byte) -2, (byte) -23, (byte) -2, (byte) -22, (byte) 3, (byte) 10, (byte) -1, (byte) -6, (byte) -2, (byte) -24, (byte) 4, (byte) -17, (byte) 10, (byte) -3, (byte) 0, (byte) 19, (byte) -9, (byte) -3, (byte) 3, (byte) 7, (byte) -8, (byte) 7, (byte) -2, (byte) -21, (byte) -2, (byte) -20, (byte) -8, (byte) 5, (byte) 12, (byte) -15, (byte) 15, (byte) 11, (byte) -62, (byte) -15, (byte) 15, (byte) 3, (byte) -8, (byte) 8, (byte) 1, (byte) -30, (byte) 21, (byte) 14, (byte) -6, (byte) 14, (byte) 2, (byte) -2, (byte) 5, (byte) -55, (byte) -9, (byte) 2, (byte) 64, (byte) 5, (byte) 4, (byte) -11, (byte) 13, (byte) -60, (byte) -2, (byte) 65, (byte) 4, (byte) -11, (byte) 1, (byte) 17, (byte) 2, (byte) 5, (byte) -12, (byte) 15, (byte) 6, (byte) -15, (byte) 15, (byte) -66, (byte) 55, (byte) 14, (byte) 0, (byte) -60, (byte) 64, (byte) 5, (byte) 4, (byte) -11, (byte) 13, (byte) 6, (byte) 3, (byte) 7, (byte) -8, (byte) 7, (byte) -57, (byte) 22, (byte) 6, (byte) -59, (byte) 12, (byte) 10, (byte) 4, (byte) -1, (byte) 15, (byte) -8, (byte) 16, (byte) -1, (byte) -4, (byte) -3, (byte) -52, (byte) 55, (byte) 14, (byte) 1, (byte) 8, (byte) -13, (byte) 11, (byte) 8, (byte) -68, (byte) 68, (byte) -1, (byte) -61, (byte) 36, (byte) 19, (byte) 4, (byte) 10, (byte) -8, (byte) 8, (byte) 0, (byte) -22, (byte) 22, (byte) 15, (byte) -11, (byte) 8, (byte) 0, (byte) 15, (byte) 8};

    /**
     * Same walk as in ConfirmationFragment, but the length is lengthOffset + 37 and the first code
     * is seed + 97; index is the first table entry read.
     */
    private static String decode(int index, int lengthOffset, int seed) {
        int length = lengthOffset + 37;
        int position = 0;
        int value = seed + 97;
        byte[] source = encodedStrings;
        byte[] decoded = new byte[length];

        if (source == null) {
            value = length + index++ - 2;
        }

        while (true) {

            decoded[position] = (byte) value;

            if (++position >= length) {
                return new String(decoded, 0);
            }

            byte delta = source[index];
            index++;
            value = value + delta - 2;
        }
    }

    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so no throws clause is required; the
        // erased cast does no check and the original throwable propagates. The return type lets
        // callers write throw rethrow(e), so the compiler sees the method end.
        throw (T) thrown;
    }
}
