/*
 * Shows the registration details passed in as arguments in four editable fields, and lets the user
 * either go back or confirm. On confirm it posts the edited values plus device and network
 * parameters through the shared Volley queue. The fragment is its own click listener and its own
 * response listener. onClick builds the request, and onResponse reads the server status, stores
 * the returned cid and ckey through AttemptStore and PrepConstant, then starts a follow-up request
 * with RegistrationApi.sendRequest. Instances come from newInstance, since onCreateView reads
 * every value from the arguments bundle it fills.
 */
package app.onlinetest;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.util.Map;

import net.mprep.android.RegistrationActivity;
import net.mprep.android.constants.PrepConstant;
import net.mprep.android.ds.Registration;

/**
 Fragment for showing the data from registration and new MSISDN entered by user.
 Also handles the 'confirm' button to complete the registration.
 **/
public final class ConfirmationFragment extends BaseFragment implements View.OnClickListener, Response.Listener<Registration> {

    /**
     * Set in onCreateView and read again in onClick, so confirm sends what the user has edited
     * rather than the original arguments.
     */
    EditText nameField;
    EditText cityField;
    EditText mobileField;
    EditText emailField;
    /**
     * Shown when the confirm request is sent and dismissed in onResponse; it is also handed to the
     * error listener, which dismisses it on failure.
     */
    Dialog progressDialog;

    /**
     * Creates the fragment with the details to confirm: index sets the indentation and the four
     * strings prefill the fields.
     */
    public static ConfirmationFragment newInstance(int index, String name, String city, String mobile, String email) {
        ConfirmationFragment f = new ConfirmationFragment();
        Bundle args = new Bundle();

        // onCreateView reads "index" to set the left margin as padding * (index + 1), for example
        // 16 px for index 0 and a 16 px padding.
        args.putInt("index", index);
        // The name key comes from decode rather than a literal; onCreateView and onClick call
        // decode with the same three arguments, so all three call sites must change together.
        args.putString(decode(-34, 7, 37), name);
        args.putString("city", city);
        args.putString("mobile", mobile);
        args.putString("email", email);
        args.putString("cn", "");
        args.putString("opn", "");
        // Throws IllegalStateException if the fresh instance's index is already zero or more,
        // before any arguments are attached.
        if (f.index >= 0) {
            throw new IllegalStateException("Fragment already active");
        }
        f.arguments = args;

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.detail_confirmation_fragment_layout, container, false);

        // The cast assumes the container yields FrameLayout.LayoutParams; right gravity with a
        // left-only margin leaves the indentation strip on the left.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)v.getLayoutParams();
        int padding = (int)getResources().getDimension(R.dimen.screen_padding);
        int left_margin = padding * (arguments.getInt("index") + 1);
        layoutParams.setMargins(left_margin, 0, 0, 0);
        layoutParams.gravity = Gravity.RIGHT;
        v.setLayoutParams(layoutParams);

        TextView titleView = (TextView) v.findViewById(R.id.includedTitle).findViewById(R.id.titleView);
        titleView.setText(getResources().getString(R.string.confirmation));
        // FontHelper is created lazily on first use and shared through its static instance.
        if (FontHelper.instance == null) {
            FontHelper.instance = new FontHelper();
        }
        // Typeface 2 is applied only when the package name lacks ".hindi."; a null typeface keeps
        // the default font.
        if(! activity.getApplicationContext().getPackageName().contains(".hindi.")){
            Typeface font = FontHelper.instance.getTypeface(2, activity);
            if(font != null) titleView.setTypeface(font);
        }

        View changeBtn = v.findViewById(R.id.change);
        changeBtn.setOnClickListener(this);
        View confirmBtn = v.findViewById(R.id.confirm);
        confirmBtn.setOnClickListener(this);

        nameField = (EditText) v.findViewById(R.id.nameEditText);
        cityField = (EditText) v.findViewById(R.id.cityEditText);
        mobileField = (EditText) v.findViewById(R.id.mobileEditText);
        emailField = (EditText) v.findViewById(R.id.emailEditText);

        String name = arguments.getString(decode(-34, 7, 37));
        String city = arguments.getString("city");
        String mobile = arguments.getString("mobile");
        String email = arguments.getString("email");

        // Missing arguments become empty strings, so setText never receives null and confirm
        // always reads a string.
        if( name==null ){
            name = "";
        }

        if( city==null ){
            city = "";
        }

        if( mobile==null ){
            mobile = "";
        }

        if( email==null ){
            email = "";
        }

        nameField.setText(name);
        cityField.setText(city);
        mobileField.setText(mobile);
        emailField.setText(email);

        // Analytics failures are swallowed so tracking can never stop the screen from showing.
        try{
            Event event = new Event(decode(-37, -6, 0), PrepConstant.appCid);
            Analytics.trackScreen("Registration_Confirmation", event);
        }catch(Exception e){}

        return v;
    }

    /**
     * The change button closes this fragment and brings back the main view; the confirm button
     * posts the edited details.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if ( id == R.id.change ) {
            RegistrationActivity main = (RegistrationActivity) activity;

            // The view swap and transaction run only while the fragment is attached and its
            // manager is not destroyed.
            if (main==null || !isAdded()) {
                return;
            }

            if (fragmentManager!=null && fragmentManager.isDestroyed()) {
                return;
            }

            // Hides the fragment container and shows the main view before removing this fragment,
            // then pops the activity's fragmentStack so the stack matches what is on screen.
            View container = main.findViewById(R.id.container);
            container.setVisibility(View.GONE);
            View main_bg = main.findViewById(R.id.main);
            main_bg.setVisibility(View.VISIBLE);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(ConfirmationFragment.this);
            transaction.commit();
            main.fragmentStack.pop();

        } else if ( id == R.id.confirm ) {

            Editable nameData = nameField.getText();
            Editable cityData = cityField.getText();
            Editable mobileData = mobileField.getText();
            Editable emailData = emailField.getText();

            // Values are trimmed, so a field holding only spaces is sent as an empty string.
            String name = nameData.toString().trim();
            String city = cityData.toString().trim();
            String mobile = mobileData.toString().trim();
            String email = emailData.toString().trim();

            RequestQueue requestQueue = RegistrationApi.requestQueue(activity);

            Display display = activity.getWindowManager().getDefaultDisplay();
            // Screen width and height in pixels feed the base parameters from buildParams.
            int width = display.getWidth();
            int height = display.getHeight();

            // The shared RegistrationApi is created lazily on first use, as every caller in this
            // code does.
            if (RegistrationApi.instance == null) {
                RegistrationApi.instance = new RegistrationApi();
            }
            Map<String, String> params = RegistrationApi.instance.buildParams(activity, width, height);

            params.put(decode(-34, 7, 37), name);
            params.put("city", city);
            // Mobile gets the 91 prefix, e.g. 9876543210 is sent as 919876543210.
            params.put("mobile", "91" + mobile);
            params.put("email", email);
            // cn and opn are put empty first, so both keys exist even if the telephony lookup
            // below throws before writing them.
            params.put("cn", "");
            params.put("opn", "");

            try {

                // Country ISO and operator name come from the current network; any exception is
                // ignored and the empty values stay.
                TelephonyManager manager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
                String countryIso = manager.getNetworkCountryIso();
                String operatorName = manager.getNetworkOperatorName();
                params.put("cn", countryIso);
                params.put("opn", operatorName);

            }catch (Exception e){
                // Do nothing
            }

            progressDialog = LoadingDialog.show(activity, getResources().getString(R.string.pd_sending), getResources().getString(R.string.pd_please_wait));
            // Back and outside touches can't close the dialog; only onResponse or the error
            // listener dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            // POSTs to the URL from decode(0, 1, 0). Success calls this fragment's onResponse, and
            // failure goes to RegistrationErrorListener with finishOnError false, so the activity
            // stays open.
            RegistrationRequest registrationConfirmApi = new RegistrationRequest(Request.Method.POST, decode(0, 1, 0), new RegistrationErrorListener(RegistrationApi.instance, progressDialog, activity, false), ConfirmationFragment.this, params);
            // Volley waits 30 s, then retries twice, each time adding the timeout times 2 to
            // itself: 30 s, then 90 s, then 270 s.
            registrationConfirmApi.setRetryPolicy(new DefaultRetryPolicy(30000, 2, 2.0F));
            // Caching is off, so a repeated confirm always reaches the server.
            registrationConfirmApi.setShouldCache(false);
            requestQueue.add(registrationConfirmApi);
        }
    }

    @Override
    public void onResponse(Registration reg_details) {

        // Closes the sending dialog before the status is read.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        boolean _clear = Boolean.valueOf(reg_details.getMprep().getStatus().getClear());
        boolean _clearac = Boolean.valueOf(reg_details.getMprep().getStatus().getClearac());

        // The clear flags are applied before proceed is checked, so saved data is cleared even
        // when the server refuses the registration.
        RegistrationApi.clearSavedRegistration(activity.getApplicationContext(),_clear, _clearac);

        boolean proceed = Boolean.valueOf(reg_details.getMprep().getStatus().getProceed());

        // A proceed must also carry both cid and ckey; if either is empty the user sees a
        // connection error and nothing is stored.
        if(proceed) {
            final String cid = reg_details.getMprep().getCid();
            String ckey = reg_details.getMprep().getCkey();

            if(cid.equals("") || ckey.equals("")) {

                Toast.makeText(activity, getResources().getString(R.string.error_connecting_to_internet), Toast.LENGTH_LONG).show();

            } else {
                // Each key is stored encoded in AttemptStore while PrepConstant keeps the raw
                // value; buildParams later sends the stored copy as is and encodes
                // PrepConstant.cid separately.
                final byte[] dj_cid_bytes = cid.getBytes();
                final String cidEncoded = BytesEncoder.encode(dj_cid_bytes, 0, dj_cid_bytes.length);
                if (AttemptStore.instance == null) {
                    AttemptStore.instance = new AttemptStore();
                }
                AttemptStore attemptStore = AttemptStore.instance;
                attemptStore.save(activity.getApplicationContext(), cidEncoded, AttemptStore.KEY_CID);
                // Setting PrepConstant.cid before sendRequest makes buildParams take its cid
                // branch for the follow-up request.
                PrepConstant.cid = cid;

                final byte[] dj_ckey_bytes = ckey.getBytes();
                final String ckeyEncoded = BytesEncoder.encode(dj_ckey_bytes, 0, dj_ckey_bytes.length);
                attemptStore.save(activity.getApplicationContext(),ckeyEncoded,AttemptStore.KEY_CKEY);
                PrepConstant.ckey = ckey;

                // This local dialog shadows the progressDialog field, which still refers to the
                // dismissed send dialog.
                final LoadingDialog progressDialog = LoadingDialog.show(activity, getResources().getString(R.string.pd_fetching), getResources().getString(R.string.pd_please_wait));
                RegistrationListener listener = new RegistrationListener(activity, progressDialog, true);
                try{
                    Event event = new Event(decode(-37, -6, 0), PrepConstant.appCid);
                    Analytics.trackEvent("Online_Reg_Finish", event);
                }catch(Exception e){}
                if (RegistrationApi.instance == null) {
                    RegistrationApi.instance = new RegistrationApi();
                }
                // Passing true makes RegistrationErrorListener finish the activity with a failure
                // result if this follow-up request fails.
                RegistrationApi.instance.sendRequest(null, activity, true, progressDialog, listener);
            }

        } else {

            // On refusal the server's own message is shown, and the fields stay filled so the user
            // can edit them and confirm again.
            String user_convey_message = reg_details.getMprep().getStatus().getUserMessage();
            Toast.makeText(activity, user_convey_message, Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Step table read by decode; each entry is a difference between consecutive character codes,
     * not a character itself.
     */
    private static final byte[] encodedStrings = {(byte) 14, (byte) 2, (byte) -2, (byte) 5, (byte) -55, (byte) -9, (byte) 2, (byte) 64, (byte) 5, (byte) 4, (byte) -11, (byte) 13, (byte) -60, (byte) -2, (byte) 65, (byte) 4, (byte) -11, (byte) 1, (byte) 17, (byte) 2, (byte) 5, (byte) -12, (byte) 15, (byte) 6, (byte) -15, (byte) 15, (byte) -66, (byte) 55, (byte) 14, (byte) 0, (byte) -60, (byte) 64, (byte) 5, (byte) 4, (byte) -11, (byte) 13, (byte) 4, (byte) -11, (byte) 14, (byte) -6};

    /**
     * Builds lengthOffset + 38 characters. The first code is seed + 103, and each next one adds
     * source[index] − 2 as index walks forward, so one call reads length − 1 entries. For a
     * made-up length 3, seed 0 and entries 5, 7 the codes are 103, 106, 111. The String
     * constructor with hibyte 0 maps each byte to the char of its unsigned value.
     */
    private static String decode(int lengthOffset, int seed, int index) {
        int position = 0;
        int length = lengthOffset + 38;
        byte[] source = encodedStrings;
        int value = seed + 103;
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
}
