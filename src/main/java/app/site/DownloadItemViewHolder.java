/*
 * Builds one row of the downloads list for a DownloadsActivity entirely in code. The row is a
 * vertical LinearLayout holding three parts: a thumbnail beside a column of title, size and
 * progress; a strip of play, pause and delete buttons aligned to the end; and a divider. The views
 * are kept in final fields so binding code can fill them, while imageUrl and item stay null until
 * set later. Each button sends its click to a DownloadAction built from this holder and the
 * activity.
 */
package app.site;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;

import tv.pian.app.DownloadsActivity;

public final class DownloadItemViewHolder extends RecyclerView.ViewHolder {
    public final DownloadsActivity activity;
    public String imageUrl;
    public DownloadEntry item;
    public final ProgressBar progressBar;
    public final LinearLayout root;
    public final TextView sizeView;
    public final TextView titleView;
    public final ImageView thumbnail;
    public final Button playButton;
    public final Button pauseButton;
    public final Button deleteButton;

    public DownloadItemViewHolder(DownloadsActivity activity) {
        // The root layout is created here so the same object can go both to the ViewHolder superclass and
        // into root.
        this(activity, new LinearLayout(activity));
    }

    private DownloadItemViewHolder(DownloadsActivity activity, LinearLayout linearLayout) {
        super(linearLayout);
        this.activity = activity;
        this.root = linearLayout;
        this.thumbnail = new ImageView(activity);
        this.titleView = UiUtils.createTextView(activity, "", 16.0f, UiUtils.colorLight);
        this.sizeView = UiUtils.createTextView(activity, "", 13.0f, UiUtils.colorMuted);
        this.progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        // Play uses the DownloadAction constructor with arguments (activity, 0, this). Pause and
        // delete use (this, activity, kind) with kinds 2 and 1. The argument order picks a
        // different constructor overload.
        this.playButton = UiUtils.createButton(activity, "播放", new DownloadAction(activity, 0, this));
        this.pauseButton = UiUtils.createButton(activity, "暂停", new DownloadAction(this, activity, 2));
        this.deleteButton = UiUtils.createButton(activity, "删除", new DownloadAction(this, activity, 1));
        // Orientation 1 is vertical. The 12dp top padding and 10dp bottom padding separate
        // consecutive rows.
        linearLayout.setOrientation(1);
        linearLayout.setPadding(0, UiUtils.dpToPx(activity, 12), 0, UiUtils.dpToPx(activity, 10));
        LinearLayout textColumn = new LinearLayout(activity);
        textColumn.setOrientation(1);
        // The text column is vertical and indented 12dp from the thumbnail.
        textColumn.setPadding(UiUtils.dpToPx(activity, 12), 0, 0, 0);
        textColumn.addView(this.titleView);
        textColumn.addView(this.sizeView);
        // The progress bar fills the column width (-1 is MATCH_PARENT) and is 12dp tall.
        LinearLayout.LayoutParams progressLayout = new LinearLayout.LayoutParams(-1, UiUtils.dpToPx(activity, 12));
        textColumn.addView(this.progressBar, progressLayout);
        LinearLayout row = new LinearLayout(activity);
        this.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.thumbnail.setBackgroundColor(UiUtils.colorSurface);
        // The thumbnail is a fixed 64 by 86 dp box, center-cropped over a surface-coloured
        // background.
        LinearLayout.LayoutParams thumbLayout = new LinearLayout.LayoutParams(UiUtils.dpToPx(activity, 64), UiUtils.dpToPx(activity, 86));
        row.addView(this.thumbnail, thumbLayout);
        // Width 0 with weight 1 lets the text column take all the width left after the thumbnail;
        // height -2 wraps its content.
        LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(0, -2, 1.0f);
        row.addView(textColumn, textLayout);
        linearLayout.addView(row);
        LinearLayout actions = new LinearLayout(activity);
        // 8388613 is Gravity.END, which pushes the buttons to the trailing edge.
        actions.setGravity(8388613);
        Button[] elements = {this.playButton, this.pauseButton, this.deleteButton};
        List<Button> buttons = (List<Button>) CollectionsKt.listOf(elements);
        // Buttons are added in play, pause, delete order.
        for (Button button : buttons) {
            actions.addView(button);
        }
        linearLayout.addView(actions);
        View divider = new View(this.activity);
        divider.setBackgroundColor(UiUtils.colorSurface);
        // The divider spans the full width and is 1dp tall.
        LinearLayout.LayoutParams dividerLayout = new LinearLayout.LayoutParams(-1, UiUtils.dpToPx(this.activity, 1));
        linearLayout.addView(divider, dividerLayout);
    }
}
