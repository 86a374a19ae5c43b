/*
 * Holds standalone text helpers: device language lookup, a one-line address, compact counters,
 * relative times, a prefilled support email, and hashtag coloring in a TextView. sendFeedbackEmail
 * reads the last user id from PreferenceStore.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.torletor.onenight.R;

import common.ToastUtil;

import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextHelper {

    public static String getDeviceLanguage(Context ctx) {
        String language = null;

        // Any failure, such as a null context, is printed and yields null.
        try {
            Locale locale = ctx.getResources().getConfiguration().locale;
            language = locale.getLanguage();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return language;
    }

    /**
     * Builds "street, area, city" from the parts that are present. County and then state are used
     * only when nothing was added before them. For example, street "A" with city "B" gives "A, B",
     * and an address with only state "C" gives "C".
     */
    public static String formatAddress(Address address) {
        if (address == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(address.getThoroughfare())) {
            //Street
            sb.append(address.getThoroughfare());
        }

        if (!TextUtils.isEmpty(address.getSubLocality())) {
            if (sb.length() > 0)
                sb.append(", ");

            //Local area
            sb.append(address.getSubLocality());
        }

        if (!TextUtils.isEmpty(address.getLocality())) {
            if (sb.length() > 0)
                sb.append(", ");

            //City
            sb.append(address.getLocality());
        }

        if (!TextUtils.isEmpty(address.getSubAdminArea()) && sb.length() == 0) {
            // County
            sb.append(address.getSubAdminArea());
        }

        if (!TextUtils.isEmpty(address.getAdminArea()) && sb.length() == 0) {
            // State
            sb.append(address.getAdminArea());
        }

        return sb.toString();
    }

    public static String formatCount(long count) {
        String result = "";

        // Zero gives an empty string, so a zero counter shows nothing.
        if (count == 0) {
            return result;
        }

        // For example, 999 gives "999", 1500 gives "1.5k" and 2,340,000 gives "2.3m".
        // String.format uses the default locale, so the decimal separator may be a comma. Negative
        // values fall into this first branch.
        if (count < 1000) {
            result = String.valueOf(count);
        } else if (count < 1000000) {
            double res = count;
            result = String.format("%.1fk", res / 1000);
        } else {
            double res = count;
            result = String.format("%.1fm", res / 1000000);
        }

        return result;
    }

    public static String formatTimeAgo(Context ctx, long timeStamp) {
        Date currentDate = new Date();
        Date eventDate = new Date(timeStamp);
        long diff = currentDate.getTime() - eventDate.getTime();

        //convert to minutes and hours
        int mins = (int) (diff / (60 * 1000));
        int hours = (int) (diff / (60 * 60 * 1000));

        // diff is in milliseconds and is divided by 60,000 for minutes and 3,600,000 for hours. 30
        // minutes ago gives mins 30 and hours 0, so the minutes form is used. 90 minutes ago gives
        // hours 1, so the hours form is used. A future timestamp makes diff negative and lands
        // here.
        if (mins < 1) {
            return ctx.getString(R.string.last_1_min);
        } else if (hours < 1) {
            return mins + ctx.getString(R.string.mins);
        } else {
            return ctx.getString(R.string.last) + hours + ctx.getString(R.string.hours);
        }
    }

    public static void sendFeedbackEmail(Context ctx, int type) {
        String[] recipients = new String[]{ctx.getString(R.string.support_email)};

        StringBuilder sb = new StringBuilder();
        // Type 0 adds need_help and type 1 adds feed_back. Any other type leaves the subject as a
        // space followed by the app name.
        if (type == 0) {
            sb.append(ctx.getString(R.string.need_help));
        } else if (type == 1) {
            sb.append(ctx.getString(R.string.feed_back));
        }

        sb.append(" ").append(ctx.getString(R.string.app_name));

        String subject = sb.toString();
        String messageBody = ctx.getString(R.string.hi);

        // Null when no user id was stored; StringBuilder then appends the text "null".
        String lastUId = PreferenceStore.getLastUserId(ctx);

        //add app version and user id
        StringBuilder body = new StringBuilder();
        // The literal 39 after "App Version:" is the same number UpdateUtils uses as the current
        // version code.
        body.append(messageBody)
                .append("\n\t\n\t\n\t\n\t")
                .append("-----------------")
                .append("\n\t")
                .append("App Version:").append(39)
                .append("\nUser Id:(").append(lastUId).append(")\n");

        //respond in email app
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());

        // When no app can handle the intent, startActivity throws, and a toast is shown instead.
        try {
            ctx.startActivity(intent);
        } catch (Exception ex) {
            ToastUtil.showToast(ctx, R.string.no_email_app);
        }
    }

    public static void highlightHashtags(Context context, TextView textView) {
        String tags = textView.getText().toString();
        // By default, \w matches only ASCII letters, digits and underscore, so "#café" is colored
        // only up to "#caf". A lone "#" is not matched.
        Pattern pattern = Pattern.compile("#\\w+");
        Matcher matcher = pattern.matcher(tags);

        SpannableStringBuilder res = new SpannableStringBuilder(tags);
        while (matcher.find()) {
            int matchStart = matcher.start();
            int matchEnd = matcher.end();

            ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.colorAccent));
            // EXCLUSIVE_EXCLUSIVE keeps the color from spreading onto text inserted at either edge
            // of a tag.
            res.setSpan(span, matchStart, matchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(res);
    }
}
