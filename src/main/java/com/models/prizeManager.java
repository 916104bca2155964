/*
 * Shows prize dialogs inside a RelativeLayout passed in by the caller, which must already contain
 * the prize text, instruction, got-it button, scratch hand and scratch image wrapper views. A
 * scratch card arrives as JSON and becomes a card object. showScratchCard fills the texts and
 * wires the got-it button to credit points and claim the reward on the server. It then waits for
 * the wrapper's first layout to draw a card bitmap of that size into a ScratchImageView;
 * scratching past 70 percent reveals the prize with confetti. showPointsCard credits points at
 * once and shows confetti shortly after.
 */
package com.models;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.ScratchCardObject;
import com.github.jinatonic.confetti.CommonConfetti;
import com.global.TalnonorApplication;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScratchImageView;

import user.userData;

public class prizeManager {

    /**
     * Reads the card fields in a fixed order. If a key is missing or has the wrong type, the
     * JSONException stops at that key and is printed, and the partly filled card is still
     * returned, so fields after the failing key are left unset by this method. Never returns null.
     */
    public static ScratchCardObject getCardFromJson(JSONObject scratchCard){
        ScratchCardObject currCard = new ScratchCardObject();
        try {
            currCard.setCard_id(scratchCard.getInt("cscard_id"));
            currCard.setPrize_type(scratchCard.getString("prize_type"));
            currCard.setTitle(scratchCard.getString("title"));
            currCard.setText(scratchCard.getString("text"));
            currCard.setBack_type(scratchCard.getString("back_type"));
            currCard.setBack_data(scratchCard.getString("back_data"));
            currCard.setPrize_value(scratchCard.getString("prize_value"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return currCard;
    }

    /**
     * Convenience overload that always credits points when the card is dismissed.
     */
    public static void showScratchCard(final RelativeLayout masterView, final ScratchCardObject card){
        showScratchCard(masterView, card, true);
    }

    /**
     * Precondition: masterView holds views with ids prizeText, prizeInstruction, prizeGotIt,
     * scratchImageWrapper and scratch_hand. addPoints only matters for cards whose prize_type is
     * points; passing false shows such a card without crediting it.
     */
    public static void showScratchCard(final RelativeLayout masterView, final ScratchCardObject card, final boolean addPoints) {
        final String addText;

        // Show the card
        String prize_type = card.getPrize_type();
        // A points prize, or any card whose text is consolation, gets the localized points word
        // appended and hides the instruction, so prize_value 50 shows as 50 followed by that word.
        // Other prizes show the value followed by a single space, and the instruction stays
        // visible.
        if (prize_type.equals("points") || card.getText().equals("consolation")){
            addText = TalnonorApplication.getAppContext().getResources().getString(R.string.points);
            masterView.findViewById(R.id.prizeInstruction).setVisibility(View.INVISIBLE);
        } else {
            addText = "";
            masterView.findViewById(R.id.prizeInstruction).setVisibility(View.VISIBLE);
        }
        ((TextView)masterView.findViewById(R.id.prizeText)).setText(String.format("%s %s", card.getPrize_value(), addText));
        ((TextView)masterView.findViewById(R.id.prizeInstruction)).setText(TalnonorApplication.getAppContext().getResources().getString(R.string.scratch_card_instructions));

        // Set got it button listener
        masterView.findViewById(R.id.prizeGotIt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Add points
                if (card.getPrize_type().equals("points") && addPoints) {
                    // Both the stored balance and prize_value must be decimal integer strings, or
                    // parseInt throws inside the click handler. Example: a stored balance of 120
                    // plus a prize of 30 stores 150.
                    int newPointsBalance = Integer.parseInt(appHelpers.getSession("points_balance")) + Integer.parseInt(card.getPrize_value());
                    appHelpers.setSession("points_balance", String.valueOf(newPointsBalance));
                }

                // The claim request is sent for every prize type, but only when online; offline,
                // nothing is queued and the dialog still closes.
                if (appHelpers.isOnline(TalnonorApplication.getAppContext()))
                    new apiClass(TalnonorApplication.getAppContext()).execute(String.format("%s/api/user_api.php?action=%s&cscard_id=%s",
                            appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                            "claimScratchReward", card.getCard_id()), null);

                // Hide dialog
                masterView.setVisibility(View.GONE);
            }
        });

        // Show Scratch Image
        final LinearLayout wrapper = (LinearLayout)masterView.findViewById(R.id.scratchImageWrapper);

        // The wrapper has no measured size until layout has run, so the card bitmap is built in a
        // global layout callback.
        ViewTreeObserver vto = wrapper.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the callback run once, so the card is not
                // rebuilt and added again on every later layout pass.
                wrapper.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Get width and height
                int width  = wrapper.getMeasuredWidth();
                // Bitmap scaling rejects a zero or negative size, so a wrapper laid out with zero
                // width or height would throw while the card is generated.
                int height = wrapper.getMeasuredHeight();

                // Generate Bitmap scratch card
                Bitmap scratchCard = generateScratchCard(card, width, height);

                // Create ScratchImageView and set its style and layout params
                final ScratchImageView scratchImageView = new ScratchImageView(TalnonorApplication.getAppContext(), scratchCard);
                // FIT_XY stretches the bitmap to the view; the bitmap was made at the wrapper's
                // measured size, so the two match.
                scratchImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                scratchImageView.setRevealListener(new ScratchImageView.IRevealListener() {

                    @Override
                    public void onRevealPercentChangedListener(ScratchImageView imageView, float percent) {
                        // percent is a fraction, so 0.7 means 70 percent scratched. At that point
                        // the rest of the card is revealed, the scratch view is removed from the
                        // wrapper so the prize text underneath shows, and confetti plays.
                        if (percent >= 0.7) {
                            scratchImageView.reveal();
                            ((LinearLayout)masterView.findViewById(R.id.scratchImageWrapper)).removeAllViews();

                            confetti(masterView);
                        }
                    }

                    @Override
                    public void onRevealed(ScratchImageView imageView) {
                    }
                });
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                scratchImageView.setLayoutParams(layoutParams);
                // The drawable is looked up by name at run time; getIdentifier returns 0 when no
                // such resource exists.
                scratchImageView.setImageResource(TalnonorApplication.getAppContext().getResources().getIdentifier("icon_transparent", "drawable", TalnonorApplication.getAppContext().getPackageName()));

                // Add to wrapper view
                ((LinearLayout)masterView.findViewById(R.id.scratchImageWrapper)).addView(scratchImageView);
            }
        });

        masterView.setVisibility(View.VISIBLE);
        final ImageView handImgage = (ImageView)masterView.findViewById(R.id.scratch_hand);
        RelativeLayout.LayoutParams scratchHandParams = (RelativeLayout.LayoutParams)handImgage.getLayoutParams();
        // Places the hand using the screen size stored in userData: on a 1080 by 1920 screen the
        // top margin is 960 and the right margin is -540, pushing the hand toward the lower right.
        scratchHandParams.setMargins(0, userData.screenHeight / 2, -1 * (userData.screenWidth / 2), 0);
        handImgage.setLayoutParams(scratchHandParams);
        handImgage.setVisibility(View.VISIBLE);

        // Moves the hand from 30 to 20 percent of the parent's width across, and from 10 percent
        // of its height above its laid-out position down to it. With three repeats in REVERSE mode
        // it makes four one-second passes, back and forth.
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.3f, Animation.RELATIVE_TO_PARENT, 0.2f,
                Animation.RELATIVE_TO_PARENT, -0.1f, Animation.RELATIVE_TO_PARENT, 0.0f);
        anim.setDuration(1000);
        anim.setRepeatCount(3);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setInterpolator(new LinearInterpolator());

        // Start animating the image...
        handImgage.setAnimation(anim);
        handImgage.setVisibility(View.INVISIBLE);
    }

    /**
     * Convenience overload that always adds points to the stored balance.
     */
    public static void showPointsCard(final RelativeLayout masterView, int points, String msg){
        showPointsCard(masterView, points, true, msg);
    }

    /**
     * Unlike the scratch card, points are credited as soon as the card is shown, not on dismissal.
     * Example: a balance of 40 and points 10 store 50. A non-numeric stored balance makes parseInt
     * throw.
     */
    public static void showPointsCard(final RelativeLayout masterView, int points, boolean updatePoints, String msg){
        if (updatePoints) {
            int newPointsBalance = Integer.parseInt(appHelpers.getSession("points_balance")) + points;
            appHelpers.setSession("points_balance", String.valueOf(newPointsBalance));
        }

        // Set to GONE so a hand left over from an earlier scratch card does not appear on a plain
        // points card.
        masterView.findViewById(R.id.scratch_hand).setVisibility(View.GONE);

        masterView.setVisibility(View.VISIBLE);
        ((TextView)masterView.findViewById(R.id.prizeText)).setText(String.format("%s %s", points, TalnonorApplication.getAppContext().getResources().getString(R.string.points)));
        ((TextView)masterView.findViewById(R.id.prizeInstruction)).setText(msg);
        // Set got it button listener
        masterView.findViewById(R.id.prizeGotIt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hide dialog
                masterView.setVisibility(View.GONE);
            }
        });

        // new Handler() binds to the calling thread's Looper, so this method must be called on a
        // thread that has one, normally the main thread.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                confetti(masterView);
            }
        };

        // Confetti starts 500 ms after the card is made visible.
        handler.postDelayed(r, 500);
    }


    /**
     * Rains a single burst of confetti over parentView in four colors taken from the app's
     * resources.
     */
    private static void confetti(ViewGroup parentView) {
        Resources resources = TalnonorApplication.getAppContext().getResources();
        int[] colors = new int[] {
                resources.getColor(R.color.adminGreen), resources.getColor(R.color.red),
                resources.getColor(R.color.yellow), resources.getColor(R.color.adminBlueLight)};

        CommonConfetti.rainingConfetti(parentView, colors).oneShot();
    }

    /**
     * Builds the card face by painting layers from bottom to top, then cuts the result to the
     * shape of the scratch_card drawable. frontBmp is used only as that final alpha mask.
     */
    private static Bitmap generateScratchCard(ScratchCardObject scratchCard, int width, int height){
        Bitmap frontBmp = BitmapFactory.decodeResource(TalnonorApplication.getAppContext().getResources(), R.drawable.scratch_card);
        frontBmp = Bitmap.createScaledBitmap(frontBmp, width, height, false);

        // Create the new bitmap of same size
        Bitmap finalImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas finalImageCanvas = new Canvas(finalImage);

        // A color card fills the canvas with back_data, which Color.parseColor must accept, for
        // example #FF8800, or it throws IllegalArgumentException. Waves, gradient and stars are
        // then drawn over the fill, each scaled to the card size.
        if (scratchCard.getBack_type().equals("color")){
            Paint paint = new Paint();
            paint.setColor(Color.parseColor(scratchCard.getBack_data()));
            paint.setStyle(Paint.Style.FILL);
            finalImageCanvas.drawPaint(paint);

            Bitmap backBmp = BitmapFactory.decodeResource(TalnonorApplication.getAppContext().getResources(), R.drawable.scratch_waves);
            backBmp = Bitmap.createScaledBitmap(backBmp, width, height, false);
            finalImageCanvas.drawBitmap(backBmp, 0f, 0f, null);

            backBmp = BitmapFactory.decodeResource(TalnonorApplication.getAppContext().getResources(), R.drawable.scratch_gradient);
            backBmp = Bitmap.createScaledBitmap(backBmp, width, height, false);
            finalImageCanvas.drawBitmap(backBmp, 0f, 0f, null);

            backBmp = BitmapFactory.decodeResource(TalnonorApplication.getAppContext().getResources(), R.drawable.scratch_stars);
            backBmp = Bitmap.createScaledBitmap(backBmp, width, height, false);
            finalImageCanvas.drawBitmap(backBmp, 0f, 0f, null);

        } else { // Use the user's bitmap as background
            // Any back_type other than color uses the bitmap held by the card object, cropped to
            // fill the card. It is then darkened and decorated with the same gradient and stars.
            Bitmap backBmp = appHelpers.scaleCenterCrop(scratchCard.getUsersBitmap(), height, width);
            finalImageCanvas.drawBitmap(backBmp, 0f, 0f, null);

            // Add black layer
            backBmp = BitmapFactory.decodeResource(TalnonorApplication.getAppContext().getResources(), R.drawable.scratch_black_layer);
            backBmp = Bitmap.createScaledBitmap(backBmp, width, height, false);
            finalImageCanvas.drawBitmap(backBmp, 0f, 0f, null);

            backBmp = BitmapFactory.decodeResource(TalnonorApplication.getAppContext().getResources(), R.drawable.scratch_gradient);
            backBmp = Bitmap.createScaledBitmap(backBmp, width, height, false);
            finalImageCanvas.drawBitmap(backBmp, 0f, 0f, null);

            backBmp = BitmapFactory.decodeResource(TalnonorApplication.getAppContext().getResources(), R.drawable.scratch_stars);
            backBmp = Bitmap.createScaledBitmap(backBmp, width, height, false);
            finalImageCanvas.drawBitmap(backBmp, 0f, 0f, null);
        }

        // Paint title...
        finalImageCanvas.save();
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(70);
        textPaint.setAntiAlias(true);
        // The title is upper-cased and set in 70 px white text, wrapped to a 400 pixel width and
        // centered within it.
        StaticLayout myStaticLayout = new StaticLayout(scratchCard.getTitle().toUpperCase(), textPaint, 400, Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, true);
        // The left offset is a fixed 50 pixels and the text block is centered vertically: with a
        // height of 600 and a layout 140 pixels tall, drawing starts at y = 230. save and restore
        // keep this translation from shifting the mask drawn below.
        finalImageCanvas.translate(50, (height/2) - myStaticLayout.getHeight()/2);
        myStaticLayout.draw(finalImageCanvas);
        finalImageCanvas.restore();

        // Set alpha channel of the bitmaps
        Paint alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the drawn layers only where the front bitmap is opaque and scales their
        // alpha by its alpha, so transparent parts of scratch_card become transparent in the
        // result.
        alphaPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        finalImageCanvas.drawBitmap(frontBmp, 0f, 0f, alphaPaint);

        alphaPaint.setXfermode(null);

        return finalImage;
    }

}
