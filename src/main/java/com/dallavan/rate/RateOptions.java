/*
 * Holds the rate dialog's settings for RateDialog.create to read. The title, the message and each
 * of the three button labels is a pair: a string resource id with a default, and a String that
 * stays null until set. Each getter that takes a Context returns the String when it is not null
 * and otherwise looks up the resource then, so resource text is resolved when the dialog is built,
 * not when the option is set.
 */
package com.dallavan.rate;

import android.content.Context;
import android.view.View;

/**
 * The rate dialog's settings as RateManager's setters pass them. A text, once set, wins over
 * the matching string resource.
 */
public class RateOptions {
    /**
     * Whether the "later" (neutral) button, the title and the "no thanks" (negative) button show;
     * all are on by default.
     */
    private boolean showNeutralButton = true;
    private boolean showTitle = true;
    private boolean showNegativeButton = true;
    /**
     * Passed to the dialog builder as its custom view when not null; null adds none.
     */
    private View targetView;
    /**
     * Told of each button click; it may stay null.
     */
    private RateListener rateListener;
    /**
     * The default resources; a setXResource call only changes what shows while the matching String
     * is still null.
     */
    private int titleResource = R.string.rate_prompt_title;
    /**
     * Null until setTitle; setTitle(null) brings the resource text back.
     */
    private String title;
    private int messageResource = R.string.rate_prompt_message;
    private String message;
    private int positiveResource = R.string.rate_prompt_rate;
    private String positiveText;
    private int negativeResource = R.string.rate_prompt_no;
    private String negativeText;
    private int neutralResource = R.string.rate_prompt_later;
    private String neutralText;
    /**
     * Off by default, so the back key and taps outside do not close the prompt; only a button
     * does.
     */
    private boolean cancelable = false;
    /**
     * Null makes RateDialog pass theme 0, the activity's default dialog theme.
     */
    private RateStyle style;

    public boolean isShowNeutralButton() {
        return showNeutralButton;
    }

    /**
     * Off removes the "later" button, the only one that records a prompt date instead of ending
     * tracking.
     */
    public void setShowNeutralButton(boolean showNeutralButton) {
        this.showNeutralButton = showNeutralButton;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public boolean isShowNegativeButton() {
        return showNegativeButton;
    }

    /**
     * With this and the neutral button off and cancelable false, the positive button is the only
     * way to close the dialog.
     */
    public void setShowNegativeButton(boolean showNegativeButton) {
        this.showNegativeButton = showNegativeButton;
    }

    public View getTargetView() {
        return targetView;
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    public RateListener getRateListener() {
        return rateListener;
    }

    public void setRateListener(RateListener rateListener) {
        this.rateListener = rateListener;
    }

    public String getTitle(Context context) {
        // For example, with title null and titleResource unchanged, this returns the
        // rate_prompt_title string in the context's locale.
        return title != null ? title : context.getString(titleResource);
    }

    /**
     * The id is not checked here; Context.getString throws Resources.NotFoundException when the
     * text is read if the id names no string.
     */
    public void setTitleResource(int titleResource) {
        this.titleResource = titleResource;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage(Context context) {
        return message != null ? message : context.getString(messageResource);
    }

    public void setMessageResource(int messageResource) {
        this.messageResource = messageResource;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Same rule for the positive label: after setPositiveText("Rate") the button shows Rate
     * whatever positiveResource holds.
     */
    public String getPositiveText(Context context) {
        return positiveText != null ? positiveText : context.getString(positiveResource);
    }

    public void setPositiveResource(int positiveResource) {
        this.positiveResource = positiveResource;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public String getNegativeText(Context context) {
        return negativeText != null ? negativeText : context.getString(negativeResource);
    }

    public void setNegativeResource(int negativeResource) {
        this.negativeResource = negativeResource;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public String getNeutralText(Context context) {
        return neutralText != null ? neutralText : context.getString(neutralResource);
    }

    public void setNeutralResource(int neutralResource) {
        this.neutralResource = neutralResource;
    }

    public void setNeutralText(String neutralText) {
        this.neutralText = neutralText;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    /**
     * Copied into the builder when the dialog is created, so a later change does not affect a
     * dialog already built.
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public RateStyle getStyle() {
        return style;
    }

    /**
     * Read only when the dialog is built; a dialog already created keeps its theme.
     */
    public void setStyle(RateStyle style) {
        this.style = style;
    }
}
