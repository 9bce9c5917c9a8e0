/*
 * Shows an info screen before an online test. newInstance packs the info text, button label, click
 * action, URL, level, question list, review flag and extra lists into an argument Bundle, and
 * onCreateView reads them back into fields, fills the views and applies fonts. Tapping continue
 * replaces this fragment with a scores screen in review mode, or a quiz otherwise, passing on the
 * level and questions. Most Bundle keys come from decodeString, so writer and reader must call it
 * with identical arguments to agree on a key.
 */
package app.onlinetest;

import android.app.FragmentTransaction;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.mprep.android.MyActivity;
import net.mprep.android.constants.PrepConstant;
import net.mprep.android.ds.QuestionListResponse;
import net.mprep.android.utility.ui.VibratingButton;

public final class OnlineTestInfoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Question list read from the arguments in onCreateView and handed to whichever fragment
     * replaces this one on continue.
     */
    QuestionListResponse questions;
    String clickUrl;
    String clickAction;
    /**
     * Level read from the arguments and passed on unchanged to the next fragment.
     */
    int level;
    /**
     * Chooses the next screen on continue: true leads to TopScoresFragment, false to QuizFragment.
     */
    boolean reviewMode;
    /**
     * Bundle of lists built by newInstance; forwarded as-is in review mode and not passed to the
     * quiz.
     */
    Bundle extras;
    VibratingButton clickableButton;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View viewLayout =
                inflater.inflate(R.layout.resource_view_fragment_layout, container, false);
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams)viewLayout.getLayoutParams();
        // The dimension is cast to int before multiplying, so a padding of 16.5 px at index 2
        // gives 16 * 3 = 48 px of left margin, and deeper screens sit further right.
        layoutParams.setMargins(
                (int)getResources().getDimension(R.dimen.screen_padding) *
                        (1 + arguments.getInt("index")), 0, 0, 0);
        layoutParams.gravity  = Gravity.RIGHT;
        viewLayout.setLayoutParams(layoutParams);

        //region title
        View includedView = viewLayout.findViewById(R.id.includedTitle);
        TextView titleText = (TextView) includedView.findViewById(R.id.titleView);
        titleText.setText(getResources().getString(R.string.info));

        // Creates the shared FontHelper on first use; the title, info and continue views below all
        // rely on it being non-null.
        if(FontHelper.instance == null)
            FontHelper.instance = new FontHelper();
        // A package name containing ".hindi." selects the applyFont path for the whole container;
        // any other gets typeface 2 on single views.
        boolean isEnglishPackage =
                !activity.getApplicationContext().getPackageName().contains(".hindi.");
        if(isEnglishPackage) {
            Typeface tf =
                    FontHelper.instance.getTypeface
                            (2, activity);
            // getTypeface may return null, in which case the view keeps its default font.
            if (tf != null)
                titleText.setTypeface(tf);
        }
        //endregion
         String infoTxt =
                arguments.getString(
                        decodeString(-13, 3, 39));
         TextView textView =
                 (TextView) viewLayout.findViewById(R.id.infoTextView);
        textView.setText(infoTxt);
         String clickableButtonTxt =
                arguments.getString("clickable_text");

        // Keys read here must match the decodeString arguments used in newInstance; changing only
        // one side leaves the value at its Bundle default of 0, null or false.
        level =
                arguments.getInt(
                        decodeString(-16, 3, 36));

        questions =
                arguments.getParcelable(decodeString(0, 7, 0));

        reviewMode =
                arguments.getBoolean(
                        decodeString(-8, 9, 45));
        extras =
                arguments.getBundle(
                        decodeString(-11, 9, 56));

        clickAction =
                arguments.getString(
                        decodeString(-10, -9, 27));
        clickUrl =
                arguments.getString(
                        decodeString(-11, -9, 19));

        // Continue is always wired; the optional button only gets a listener when it has text.
        viewLayout.findViewById(R.id.cont).setOnClickListener(this);
        clickableButton =
                (VibratingButton) viewLayout.findViewById(R.id.clickable);
        // A null, empty or whitespace-only label hides the button entirely.
        if(clickableButtonTxt == null || clickableButtonTxt.trim().equalsIgnoreCase("")) {
            clickableButton.setVisibility(View.GONE);
        }
        else {
            clickableButton.setText(clickableButtonTxt);
            clickableButton.setOnClickListener(this);
        }
        if(!isEnglishPackage) {
            FontHelper.instance.applyFont((ViewGroup) viewLayout.findViewById(R.id.container), activity);
        }
        else {
            TextView infoView = (TextView) viewLayout.findViewById(R.id.infoTextView);
            Typeface infoTf = FontHelper.instance.getTypeface(2, activity);
            if (infoTf != null)
                infoView.setTypeface(infoTf);
            TextView continueView = (TextView) viewLayout.findViewById(R.id.online_now_click_continue);
            Typeface continueTf = FontHelper.instance.getTypeface(2, activity);
            if (continueTf != null)
                continueView.setTypeface(continueTf);
        }
        // Any exception from building or tracking the event is ignored, so a tracking failure does
        // not stop the view from being returned.
        try {
            Event event =
                    new Event(decodeString(-19, -9, 19),
                            PrepConstant.EVENT_SOURCE);
            Analytics.trackEvent(
                    "Online_Test_Begin",
                    event);

        } catch (Exception e) { }
        return viewLayout;
    }


    /**
     * Table of signed steps read in order by decodeString, each call starting at its own offset.
     */
    private static final byte[] encodedBytes = new byte[64];
    static {

        encodedBytes[0] = (byte) 3;
        encodedBytes[1] = (byte) -17;
        encodedBytes[2] = (byte) 13;
        encodedBytes[3] = (byte) 0;
        encodedBytes[4] = (byte) -12;
        encodedBytes[5] = (byte) 5;
        encodedBytes[6] = (byte) -2;
        encodedBytes[7] = (byte) -35;
        encodedBytes[8] = (byte) 28;
        encodedBytes[9] = (byte) 9;
        encodedBytes[10] = (byte) 0;
        encodedBytes[11] = (byte) -35;
        encodedBytes[12] = (byte) 18;
        encodedBytes[13] = (byte) 13;
        encodedBytes[14] = (byte) -4;
        encodedBytes[15] = (byte) -2;
        encodedBytes[16] = (byte) -2;
        encodedBytes[17] = (byte) 4;
        encodedBytes[18] = (byte) -15;
        encodedBytes[19] = (byte) 1;
        encodedBytes[20] = (byte) 16;
        encodedBytes[21] = (byte) -12;
        encodedBytes[22] = (byte) 5;
        encodedBytes[23] = (byte) -2;
        encodedBytes[24] = (byte) -26;
        encodedBytes[25] = (byte) -4;
        encodedBytes[26] = (byte) -7;
        encodedBytes[27] = (byte) 1;
        encodedBytes[28] = (byte) 16;
        encodedBytes[29] = (byte) -12;
        encodedBytes[30] = (byte) 5;
        encodedBytes[31] = (byte) -2;
        encodedBytes[32] = (byte) -27;
        encodedBytes[33] = (byte) 36;
        encodedBytes[34] = (byte) -10;
        encodedBytes[35] = (byte) -12;
        encodedBytes[36] = (byte) 1;
        encodedBytes[37] = (byte) -12;
        encodedBytes[38] = (byte) 0;
        encodedBytes[39] = (byte) -9;
        encodedBytes[40] = (byte) 13;
        encodedBytes[41] = (byte) -1;
        encodedBytes[42] = (byte) -19;
        encodedBytes[43] = (byte) 5;
        encodedBytes[44] = (byte) -3;
        encodedBytes[45] = (byte) -12;
        encodedBytes[46] = (byte) 6;
        encodedBytes[47] = (byte) 7;
        encodedBytes[48] = (byte) -36;
        encodedBytes[49] = (byte) 26;
        encodedBytes[50] = (byte) 0;
        encodedBytes[51] = (byte) -30;
        encodedBytes[52] = (byte) 15;
        encodedBytes[53] = (byte) 11;
        encodedBytes[54] = (byte) 2;
        encodedBytes[55] = (byte) -14;
        encodedBytes[56] = (byte) -17;
        encodedBytes[57] = (byte) 11;
        encodedBytes[58] = (byte) 2;
        encodedBytes[59] = (byte) -14;
        encodedBytes[60] = (byte) -26;
        encodedBytes[61] = (byte) 28;
        encodedBytes[62] = (byte) 9;
        encodedBytes[63] = (byte) 0;
    }

    /**
     * extras must hold ArrayLists, since each element is cast to ArrayList before being stored.
     */
    public static OnlineTestInfoFragment newInstance(int index, String infoTxt,
                                                     String clickableButtonText,
                                                     String clickAction, String clickUrl,
                                                     int level,
                                                     QuestionListResponse questionResponse,
                                                     boolean reviewMode,
                                                     ArrayList extras) {
        OnlineTestInfoFragment fragment = new OnlineTestInfoFragment();
        Bundle args = new Bundle();
        // Stored under a plain key and read back in onCreateView to size the left margin.
        args.putInt("index", index);
        args.putString(
                decodeString(-13, 3, 39),
                infoTxt == null ? "" : infoTxt);
        args.putString("clickable_text", clickableButtonText);
        args.putString(
                decodeString(-10, -9, 27),
                clickAction);
        args.putString(
                decodeString(-11, -9, 19),
                clickUrl);
        args.putInt(
                decodeString(-16, 3, 36), level);
        args.putParcelable(decodeString(0, 7, 0), questionResponse);
        args.putBoolean(
                decodeString(-8, 9, 45), reviewMode);
        Bundle extrasBundle = new Bundle();
        // A null list counts as size 0 and yields an empty Bundle; two lists are stored under the
        // extras key followed by "0" and "1".
        int size = extras == null ? 0 : extras.size();
        for(int i = 0; i < size; i++)
            extrasBundle.putParcelableArrayList(decodeString(-11, 9, 56) + i,
                    (ArrayList)extras.get(i));
        args.putBundle(decodeString(-11, 9, 56), extrasBundle);

        if (fragment.index >= 0) {
            throw new IllegalStateException("Fragment already active");
        }
        // Arguments are set before the fragment is returned, so onCreateView can read them.
        fragment.arguments = args;
        return fragment;
    }

    @Override
    public final void onClick(View v) {
        if(v.getId() == R.id.cont) {
            MyActivity ctx = (MyActivity) activity;
            if (ctx != null && isAdded()) {
                // Once the manager has saved its state, committing a transaction would throw, so
                // the tap is ignored.
                if (ctx.fragmentManager != null &&
                        ctx.fragmentManager.isStateSaved()) {
                    return;
                }
                BaseFragment fragment;
                if(reviewMode) {
                    fragment = new TopScoresFragment();
                    Bundle args = new Bundle();
                    args.putInt("index", ctx.screenIndex);
                    // TopScoresFragment's arguments use keys from its own decode method, not from
                    // decodeString here.
                    args.putInt(TopScoresFragment.decode(-16, 19, -3), level);
                    args.putParcelable(TopScoresFragment.decode(0, 0, 1), questions);
                    args.putBundle(TopScoresFragment.decode(-11, 22, 3), extras);
                    if (fragment.index >= 0) {
                        throw new IllegalStateException("Fragment already active");
                    }
                    fragment.arguments = args;
                }
                else
                    fragment = QuizFragment.newInstance(ctx.screenIndex, level, questions);

                FragmentTransaction transaction = ctx.fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
                // Removal and addition share one transaction, so the swap and its slide animations
                // are applied together.
                transaction.remove(this);
                transaction.add(R.id.container, fragment);
                transaction.commit();
                // Shows the fragment container and hides the main layout, since the new fragment
                // lives in the container.
                ctx.findViewById(R.id.container).setVisibility(View.VISIBLE);
                ctx.findViewById(R.id.main).setVisibility(View.INVISIBLE);
                // Pop then push replaces the stack's top entry, which is assumed to be this
                // fragment, keeping the stack depth unchanged.
                ctx.fragmentStack.pop();
                ctx.fragmentStack.push(fragment);
            }
        }
        else if(v.getId() == R.id.clickable &&
                clickAction.equalsIgnoreCase("url")) {
            // Runs only for the optional button when the action equals "url", ignoring case.
            RegistrationApi.openLink(activity, clickUrl);
        }
    }

    // Decodes an obfuscated string from encodedBytes.
    private static String decodeString(int kind, int size, int offset)
    {
        byte[] chunk = encodedBytes;
        // The output length is 20 + kind bytes, and the first byte is size + 106.
        int aux = 0,start = 20 + kind, finish = size + 106;
        // A negative kind below -20 would give a negative length here and throw.
        byte[] decodedBytes = new byte[start];
        if (chunk == null) {
            finish = start + offset++ + 1;
        }
        while (true) {
            // Bytes wrap on the cast, so only the low eight bits of the running value are kept.
            decodedBytes[aux] = (byte)finish;
            if (++aux >= start) {
                // This String constructor builds each char from a zero high byte and the unsigned
                // low byte, so every char lies in 0 to 255.
                return new String(decodedBytes,0);
            }
            // Each later byte reads the next table entry from offset onward, so offset plus the
            // length minus one must stay within the 64 entries.
            byte delta = chunk[offset];
            offset++;
            // Each step adds the table entry plus one to the previous value, so an entry of -1
            // repeats the previous byte.
            finish = finish + delta + 1;
        }
    }
}
