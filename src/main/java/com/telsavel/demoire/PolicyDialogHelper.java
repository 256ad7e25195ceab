package com.telsavel.demoire;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class PolicyDialogHelper {
    public final Context context;
    public final SharedPreferences.Editor prefsEditor;

    public PolicyDialogHelper(Context context, SharedPreferences.Editor prefsEditor) {
        this.context = context;
        this.prefsEditor = prefsEditor;
    }

    /**
     * Add hyperlink to the specified text in SpannableString
     * @param spannableString SpannableString to add link to
     * @param targetText The text to be linked
     * @param loader The action to take when the link is clicked
     */
    public final void addPolicyLink(SpannableString spannableString, String targetText, PolicyTextLoader loader) {
        try {
            // Only the first occurrence of the target text is linked.
            int startIndex = spannableString.toString().indexOf(targetText);
            if (startIndex != -1) {
                int endIndex = startIndex + targetText.length();
                // With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge is not
                // linked. The TextView needs a LinkMovementMethod for the click to fire.
                spannableString.setSpan(new RunnableClickableSpan(loader), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Missing text only leaves that phrase unlinked.
                AppLogger.getInstance(context).log("can not find linked Text: " + targetText);
            }
        } catch (Exception e) {
            AppLogger.getInstance(context).logError("E043: Failed to add link to text", e);
        }
    }

    /**
     * Load HTML content from assets
     * @param fileName HTML file name
     * @return HTML content string
     */
    public final String loadHtmlAsset(String fileName) {
        BufferedReader reader;
        try {
            StringBuilder htmlContent = new StringBuilder();
            // InputStreamReader without a charset uses the platform default, which is UTF-8 on
            // Android, so assets must be UTF-8.
            InputStream stream = context.getAssets().open(fileName);
            reader = new BufferedReader(new InputStreamReader(stream));
            String line;

            while ((line = reader.readLine()) != null) {
                // Every line, including the last, ends with "\n". Html.fromHtml treats these
                // newlines as plain whitespace.
                htmlContent.append(line).append("\n");
            }

            reader.close();
            stream.close();
            return htmlContent.toString();
        } catch (IOException e) {
            // Only IOException becomes null. Other exceptions go to the caller.
            AppLogger.getInstance(context).logError("E044: Failed to load HTML from assets", e);
            return null;
        }
    }

    /**
     * Show policy content dialog
     * @param policyType Type of policy to show (privacy, child, service)
     */
    public final void showPolicyDialog(String policyType) {
        try {
            String title;
            String htmlFile;

            // A null policyType throws here. The catch below then shows the toast with "null".
            switch (policyType) {
                case "privacy":
                    title = "隐私政策";
                    htmlFile = "privacy_policy.html";
                    break;
                case "child":
                    title = "儿童隐私保护声明";
                    htmlFile = "minor_protection.html";
                    break;
                case "service":
                    title = "服务协议";
                    htmlFile = "service_agreement.html";
                    break;
                // Unknown types show an error dialog instead of throwing.
                default:
                    new AlertDialog.Builder(context)
                            .setTitle("错误")
                            .setMessage("无效的政策类型")
                            .setPositiveButton("关闭", new DismissDialogListener(0))
                            .setCancelable(true)
                            .show();
                    return;
            }

            // Create TextView to display HTML content
            TextView textView = new TextView(context);
            // Padding is in raw pixels. The text size is in sp.
            textView.setPadding(16, 16, 16, 16);
            textView.setTextSize(16);
            textView.setLineSpacing(0, 1.2f);

            // Load and set HTML content
            String htmlContent = loadHtmlAsset(htmlFile);
            if (htmlContent != null) {
                textView.setText(Html.fromHtml(htmlContent, Html.FROM_HTML_MODE_LEGACY));
            } else {
                textView.setText("无法加载 " + title);
            }

            // Create ScrollView containing the TextView
            ScrollView scrollView = new ScrollView(context);
            scrollView.addView(textView);

            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setView(scrollView)
                    .setPositiveButton("关闭", new DismissDialogListener(1))
                    .setCancelable(true)
                    .show();
        } catch (Exception e) {
            AppLogger.getInstance(context).logError("E046: Failed to show policy dialog", e);
            // The raw policyType key, not the title, is shown to the user.
            Toast.makeText(context, "无法显示 " + policyType + " 内容，请重试", Toast.LENGTH_SHORT).show();
        }
    }
}
