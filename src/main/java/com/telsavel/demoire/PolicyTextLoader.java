/*
 * A Runnable that loads one of three policy HTML assets through PolicyDialogHelper.loadHtmlAsset
 * and shows it in a TextView it holds. It then retitles an existing dialog, so one dialog can
 * switch between documents. policyIndex chooses the asset: 0 is privacy and 1 is minor protection.
 * Every other value selects the service agreement. PolicyDialogHelper.addPolicyLink wraps it in a
 * RunnableClickableSpan so a tap on linked text triggers it.
 */
package com.telsavel.demoire;

import android.app.AlertDialog;
import android.text.Html;
import android.widget.TextView;

public final class PolicyTextLoader implements Runnable {
    public final int policyIndex;
    public final PolicyDialogHelper helper;
    public final TextView textView;
    public final AlertDialog dialog;

    public PolicyTextLoader(PolicyDialogHelper helper, TextView textView, AlertDialog dialog,
                     int policyIndex) {
        this.policyIndex = policyIndex;
        this.helper = helper;
        this.textView = textView;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // Any index other than 0 or 1 falls to default; for example, both 2 and -1 load the
        // service agreement.
        switch (policyIndex) {
            case 0:
                try {
                    String html = helper.loadHtmlAsset("privacy_policy.html");
                    // loadHtmlAsset has already logged an IOException and returned null. In that
                    // case the text and the title are left unchanged.
                    if (html != null) {
                        textView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
                        dialog.setTitle("《隐私政策》");
                    }
                } catch (Exception e) {
                    // Catches errors from rendering or retitling, such as an exception from
                    // setText or setTitle. Each document logs under its own code.
                    AppLogger.getInstance(helper.context).logError("E036: Failed to load privacy policy", e);
                }
                return;
            case 1:
                try {
                    String html = helper.loadHtmlAsset("minor_protection.html");
                    if (html != null) {
                        textView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
                        dialog.setTitle("《儿童隐私保护声明》");
                    }
                } catch (Exception e) {
                    AppLogger.getInstance(helper.context).logError("E037: Failed to load minor protection policy", e);
                }
                return;
            default:
                try {
                    String html = helper.loadHtmlAsset("service_agreement.html");
                    if (html != null) {
                        textView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
                        dialog.setTitle("《服务协议》");
                    }
                } catch (Exception e) {
                    AppLogger.getInstance(helper.context).logError("E038: Failed to load service agreement", e);
                }
                return;
        }
    }
}
