/*
 * Decides whether to ask the user to rate the app, shows the request as a dialog-style activity
 * and records statistics on the user's choice. shouldShowVoteDialog combines background, network,
 * usage-day and voted checks, and isVoted reads a cached preference, falling back to a server
 * query. showVoteDialog posts a launcher through CoreHelper. The OK button, the later button and
 * the back key all report the dismissal through a task before the activity closes.
 */
package com.mx.garralia;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.garralia.statistics.StatisticsReporter;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.garralia.net.HttpClient;
import com.mx.core.CoreHelper;
import com.mx.core.TaskExecutor;
import com.mx.util.AppUtils;
import com.mx.util.DebugLog;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;

public class VoteDialogActivity extends Activity implements android.view.View.OnClickListener
{
    /**
     * Shared by every instance; showVoteDialog casts it to VoteDialogHelper, so it must keep that
     * type.
     */
    static Handler handler = new VoteDialogHelper();
    private VoteStyle style;

    // The dialog is offered only to users active for at least ten days who have not voted yet.
    static boolean shouldShowVoteDialog(Context context)
    {
        // The && chain short-circuits, so isVoted and its possible network fetch run only when the
        // other three checks pass.
        return BackgroundHelper.isEnabled(context) && AppUtils.isNetworkAvailable(context)
                && PreferenceManager2.getInstance().getInt("browser_active_total_days", 0) >= 10
                && !isVoted();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        style = VoteStyle.STYLE_RATING;

        // The statistics key embeds the style's string form after the "vote_dialog_" prefix.
        StatisticsReporter.getInstance().record("vote_dialog_" + style);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // setFinishOnTouchOutside needs API 11 or higher, and this check admits only levels above
        // HONEYCOMB. Disabling outside taps means the dialog can close only through the buttons or
        // the back key, which are the paths that call reportDismiss.
        if (AppEnvironment.sdkInt > Build.VERSION_CODES.HONEYCOMB)
        {
            setFinishOnTouchOutside(false);
        }

        int layoutID;
        switch (style)
        {
            case STYLE_GPLUS:
                layoutID = R.layout.vote_dialog_gplus;
                break;
            case STYLE_RATING:
            // Any style without its own case gets the rating layout.
            default:
                layoutID = R.layout.vote_dialog_rating;
                break;
        }

        setContentView(layoutID);

        if (style == VoteStyle.STYLE_GPLUS)
        {
            // Each "[image]" marker in the text is drawn as the vote drawable.
            CharSequence content = insertImageSpans(getString(R.string.vote_gplus_text), getResources().getDrawable(
                    R.drawable.vote_dialog_g1), "\\[image\\]");
            TextView contentText = (TextView) findViewById(R.id.vote_content);
            contentText.setText(content);
        }

        findViewById(R.id.vote_ok).setOnClickListener(this);

        findViewById(R.id.vote_oklater).setOnClickListener(this);

    }

    /**
     * Each regex match of keyMark becomes an ImageSpan over the marker's characters while the text
     * is kept. For example, "Tap [image] now" gets a span from index 4 to 11. If anything throws,
     * the unstyled source is returned.
     */
    private static CharSequence insertImageSpans(CharSequence source, Drawable drawable, String keyMark)
    {

        try
        {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(source);
            Pattern pattern = Pattern.compile(keyMark);
            Matcher matcher = pattern.matcher(source);

            // One drawable instance is shared by all spans, so its bounds are set once, to its
            // intrinsic size, before any span is created.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            while (matcher.find())
            {
                spannableStringBuilder.setSpan(
                        new ImageSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannableStringBuilder;
        }
        catch (Exception ex)
        {
            return source;
        }
    }

    private void reportDismiss()
    {
        // The dismissal is handed to TaskExecutor as a VoteDismissTask rather than handled on this
        // thread.
        TaskExecutor.getInstance().execute(new VoteDismissTask(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back reports a dismissal, and the default back handling still runs afterward.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            reportDismiss();
        }

        return super.onKeyDown(keyCode, event);
    }

    // An unknown status is fetched from the server and cached; only an answer of 0 counts as not voted.
    static boolean isVoted()
    {
        // -1 marks an unknown status that has not been cached yet.
        int votedStatus = PreferenceManager2.getInstance().getInt("browser_is_voted", -1);

        String message = "isVoted votedStatus = " + votedStatus;
        DebugLog.trace();
        if (-1 == votedStatus)
        {
            String content = "";
            try
            {
                HttpClient httpHelper = new HttpClient();
                content = httpHelper.fetch(AppEnvironment.voteUrl, 0);
            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // An empty or failed fetch counts as voted and caches nothing, so the next call
            // queries the server again.
            if (TextUtils.isEmpty(content))
            {
                return true;
            }
            else
            {
                try
                {
                    // All non-digits are stripped, so a reply of "status: 1\n" becomes "1". A
                    // reply with no digits leaves -1, and that -1 is stored, so the server is
                    // asked again next time.
                    content = content.replaceAll("\\D+", "").replaceAll("\r", "").replaceAll("\n", "").trim();
                    votedStatus = Integer.parseInt(content);
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
                PreferenceManager2.getInstance().putInt("browser_is_voted", votedStatus);
            }
        }
        // Any cached value other than 0, such as 1 or 2, is treated as voted.
        if (1 == votedStatus)
        {
            return true;
        }
        if (0 == votedStatus)
            return false;
        return true;
    }

    public static void showVoteDialog(Activity activity)
    {
        CoreHelper.getInstance();
        // The dialog is launched by posting a VoteDialogLauncher that carries the shared handler
        // and the calling activity.
        CoreHelper.post(new VoteDialogLauncher((VoteDialogHelper) handler, activity));
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();

        // Only the OK button records the to-vote statistic and opens the app's listing in the
        // com.android.vending market app. Both buttons then report the dismissal and finish the
        // activity.
        if (R.id.vote_ok == viewId)
        {
            StatisticsReporter.getInstance().record("vote_dialog_to_vote_" + style);
            AppUtils.openMarket(getApplicationContext(), "com.android.vending", getApplicationContext().getPackageName());

        }
        reportDismiss();
        finish();
    }
}
