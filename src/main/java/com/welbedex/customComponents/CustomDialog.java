/*
 * Shows a picker dialog over an EditActivity whose content depends on the type passed in. HAND and
 * BACKGROUND get a three-column grid, while POLISH, CUTTER, BRUSH, NAIL_POLISH and STICKER get a
 * vertical list. onCreate inflates the layout, looks up the views and calls init, which fills the
 * first RecyclerView with loaded items interleaved with native ad rows. The click handlers write
 * the choice into static WelbeDex fields and call back into the activity. For NAIL_POLISH and
 * STICKER a click opens a second RecyclerView that slides in over the first, and the back button
 * slides it out again.
 */
package com.welbedex.customComponents;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welbedex.EditActivity;
import com.welbedex.R;
import com.welbedex.adapters.AdapterInterface;
import com.welbedex.adapters.AdapterWithNative;
import com.welbedex.adapters.GridAdapter;
import com.welbedex.adapters.ListAdapter1;
import com.welbedex.adapters.ListAdapter2;
import com.welbedex.helpers.Constants;
import com.welbedex.helpers.WelbeDex;
import com.welbedex.helpers.Resources;

import java.util.ArrayList;

/**
 * Every handler casts mContext to EditActivity, so the dialog must be created from an EditActivity
 * or the first click throws ClassCastException.
 */
public class CustomDialog extends Dialog {

    /**
     * Holds the first grid or list that init fills.
     */
    private RecyclerView firstRecycleView;
    /**
     * Filled only after a NAIL_POLISH or STICKER group is picked; animate slides it in beside the
     * first list.
     */
    private RecyclerView secondRecycleView;
    /**
     * Footer row of recently used colour swatches, filled and shown only for NAIL_POLISH.
     */
    private LinearLayout usersColors;
    /**
     * Last swatch added to the footer; onWindowFocusChanged uses its width to work out how many
     * swatches fit.
     */
    private ImageView tmpImage;

    private ListAdapter2 listAdapter2;
    private GridAdapter gridAdapter;

    /**
     * Compared with WelbeDex constants to pick the branch in init, the behaviour of each click
     * handler and the sticker case in dismiss.
     */
    public int type;

    private Activity mContext;
    /**
     * One set of ad colours shared by every adapter this dialog creates.
     */
    private AdapterWithNative.NativeAdSettings mNativeAdSettings;

    /**
     * Serves both the cancel and back buttons, telling them apart by view id.
     */
    private View.OnClickListener buttonClickListener;
    private View.OnClickListener chooseColor;

    public CustomDialog(final Activity context, final int type) {
        super(context, R.style.Dialog);
        this.buttonClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back slides the second list out and hides itself; the dialog stays open.
                if (v.getId() == R.id.backButton) {

                    animate(false);
                    CustomDialog.this.findViewById(R.id.backButton).setVisibility(View.GONE);
                } else {
                    // Any other button closes the dialog, and for NAIL_POLISH it first calls
                    // setDraw on the activity's nail area.
                    if (CustomDialog.this.type == WelbeDex.NAIL_POLISH) {
                        ((EditActivity) mContext).nailArea.setDraw();
                    }
                    CustomDialog.this.dismiss();
                }
            }
        };
        // Click handler for the footer swatches built in init; each swatch's tag holds its colour
        // as an Integer.
        this.chooseColor = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chained assignment stores the tag colour in the global brush colour and in a
                // local variable in one step.
                int color = WelbeDex.CURRENT_BRUSH_COLOR = (int) v.getTag();

                ((EditActivity) mContext).nailArea.setDraw();
                ((EditActivity) mContext).firstElement.setImageResource(CustomDialog.this.mContext.getResources().getIdentifier("brush" + WelbeDex.CURRENT_BRUSH_SIZE, "drawable", CustomDialog.this.mContext.getPackageName()));
                ((EditActivity) mContext).secondElement.setImageResource(CustomDialog.this.mContext.getResources().getIdentifier("bottle_big", "drawable", CustomDialog.this.mContext.getPackageName()));

                ((EditActivity) mContext).paintSecondElement(color);
                // Picking a swatch applies the colour and closes the dialog without touching the
                // used-colour list.
                dismiss();
            }
        };

        // Only stores state here; views don't exist until onCreate calls setContentView.
        this.mContext = context;
        this.type = type;

        // Ad colours come from colour resources, so they follow the app theme.
        mNativeAdSettings = new AdapterWithNative.NativeAdSettings();
        mNativeAdSettings.setBgdColor(ContextCompat.getColor(mContext, R.color.nativePopupBgdColor));
        mNativeAdSettings.setTitleColor(ContextCompat.getColor(mContext, R.color.nativePopupTitleColor));
        mNativeAdSettings.setCtaTextColor(ContextCompat.getColor(mContext, R.color.nativePopupCtaTextColor));
        mNativeAdSettings.setCtaBgdColor(ContextCompat.getColor(mContext, R.color.nativePopupCtaBgdColor));
        mNativeAdSettings.setCtaStrokeColor(ContextCompat.getColor(mContext, R.color.nativePopupCtaStrokeColor));
    }

    /**
     * Must run after setContentView, or findViewById returns null for every id.
     */
    private void findViews() {
        secondRecycleView = findViewById(R.id.secondRecycleView);
        firstRecycleView = findViewById(R.id.firstRecycleView);
        usersColors = findViewById(R.id.usersColors);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: the views must exist before findViews, and init uses the fields that
        // findViews sets.
        setContentView(R.layout.custom_dialog);
        findViews();
        init();
        darkSoftKey();
    }

    /**
     * Asks for low-profile system bars; does nothing when the dialog has no window.
     */
    private void darkSoftKey() {
        Window w = getWindow();
        if (w != null) {
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }


    /**
     * Lets the measuring below run only on the first focus change, once the views have been laid
     * out and report real sizes.
     */
    private boolean firstInit = true;
    private int maxColorsInFooter;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if(firstInit) {
            if(tmpImage!=null) {
                // Integer division minus one, e.g. a 1000 px footer with 100 px swatches gives
                // 1000/100 - 1 = 9; with no swatches it stays 0, which the colour handler treats
                // as no cap.
                maxColorsInFooter = usersColors.getWidth() / tmpImage.getWidth() - 1;
            }
            // Pads the first list's parent at the bottom by the footer height, keeping the top
            // padding and zeroing left and right.
            if (type == WelbeDex.NAIL_POLISH) {
                ((ViewGroup) firstRecycleView.getParent()).setPadding(0, ((ViewGroup) firstRecycleView.getParent()).getPaddingTop(), 0, usersColors.getHeight());
            }
            firstInit = false;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Sets the header text and loads font.ttf from the assets on every call.
     */
    public void setDescription(String description) {
        ((TextView) findViewById(R.id.description)).setText(description);
        ((TextView) findViewById(R.id.description)).setTypeface(Typeface.createFromAsset(mContext.getAssets(),"font.ttf"));
    }

    /**
     * Backing list read by the span lookup; init and the sticker handler both replace it, and the
     * lookup reads this field when called, so it follows the newest list.
     */
    private ArrayList<Object> mDataGrid = new ArrayList<>();

    private GridLayoutManager mGridLayoutManager;
    /**
     * Ad and empty items span the whole row, other items take one cell; with 3 columns and an ad
     * at index 6, items 0–5 fill two rows and the ad takes the third.
     */
    private void setSpanSizeLookup() {
        if (mGridLayoutManager != null) {
            mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The index must be valid in mDataGrid, so the adapter has to be built from
                    // this same list.
                    if (mDataGrid.get(position) instanceof AdapterWithNative.NativeAdItem || mDataGrid.get(position) instanceof AdapterWithNative.EmptyItem) {
                        return mGridLayoutManager.getSpanCount();
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    private void init() {
        // Grid branch: items load with false as the second argument to loadDataByType.
        if (type == WelbeDex.HAND || type == WelbeDex.BACKGROUND) {
            firstRecycleView.setVisibility(View.VISIBLE);
            if (type == WelbeDex.HAND) {
                setDescription(getContext().getString(R.string.skin_color));
            } else if (type == WelbeDex.BACKGROUND) {
                setDescription(getContext().getString(R.string.background));
            }

            mDataGrid = new ArrayList<>();
            Resources resources = new Resources(mContext);
            mDataGrid.addAll(resources.loadDataByType(type, false));
            // The first ad goes after two full rows of three. The second check counts that ad,
            // e.g. 30 items become 31, then 32 with ads at 6 and 22.
            if (mDataGrid.size() > 6) {
                mDataGrid.add(6, new AdapterWithNative.NativeAdItem());
            }
            if (mDataGrid.size() > 22) {
                mDataGrid.add(22, new AdapterWithNative.NativeAdItem());
            }

            gridAdapter = new GridAdapter(mContext, mDataGrid, mNativeAdSettings, true, new AdapterInterface() {

                @Override
                public void onItemClick(CustomGridInfo customGridInfo) {
                    if (type == WelbeDex.HAND) {
                        // Stores the clicked position as a one-based skin number before the
                        // activity reapplies it.
                        WelbeDex.CURRENT_SKIN = customGridInfo.position + 1;
                        ((EditActivity) mContext).setSkin();
                    } else if (type == WelbeDex.BACKGROUND) {
                        // Cuts the name at the first "icon" and looks up the drawable named by
                        // what comes before it; getIdentifier returns 0 if no such drawable
                        // exists.
                        WelbeDex.CURRENT_BACKGROUND_RESOURCE = mContext.getResources().getIdentifier(customGridInfo.resourceName.split("icon")[0], "drawable", mContext.getPackageName());
                        ((EditActivity) mContext).setBackground();
                    } else if (type == WelbeDex.STICKER) {
                        int resource = mContext.getResources().getIdentifier(customGridInfo.resourceName.split("_icon")[0], "drawable", mContext.getPackageName());
                        ((EditActivity) mContext).addSticker(resource);
                    }

                    ((EditActivity) mContext).clickSound.start();
                    dismiss();
                }
            }, type);

            // A new span lookup must be attached after each GridLayoutManager is created, which
            // setSpanSizeLookup does for the current field.
            mGridLayoutManager = new GridLayoutManager(getContext(), 3);
            setSpanSizeLookup();
            firstRecycleView.setLayoutManager(mGridLayoutManager);
            firstRecycleView.setAdapter(gridAdapter);

        } else if (type == WelbeDex.POLISH || type == WelbeDex.CUTTER || type == WelbeDex.BRUSH || type == WelbeDex.NAIL_POLISH || type == WelbeDex.STICKER) {
            // List branch: items load with true as the second argument, unlike the grid branch.
            firstRecycleView.setVisibility(View.VISIBLE);
            if (type == WelbeDex.POLISH) {
                setDescription(getContext().getString(R.string.skin_polish));
            } else if (type == WelbeDex.CUTTER) {
                setDescription(getContext().getString(R.string.nail_shape));
            } else if (type == WelbeDex.BRUSH) {
                setDescription(getContext().getString(R.string.nail_brush));
            } else if (type == WelbeDex.NAIL_POLISH) {
                // Swatches are rebuilt from scratch from the shared usedColors list each time the
                // dialog opens.
                usersColors = findViewById(R.id.usersColors);
                usersColors.setVisibility(View.VISIBLE);
                usersColors.removeAllViews();
                for (int i = 0; i < WelbeDex.getInstance().usedColors.size(); i++) {
                    ImageView imageView = new ImageView(mContext);
                    imageView.setBackgroundColor(WelbeDex.getInstance().usedColors.get(i));
                    imageView.setImageResource(R.drawable.color_holder);
                    // The tag carries the colour that chooseColor reads back and unboxes.
                    imageView.setTag(WelbeDex.getInstance().usedColors.get(i));
                    imageView.setOnClickListener(chooseColor);

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Margins are in pixels, not dp.
                    lp.setMargins(5, 0, 5, 0);
                    imageView.setLayoutParams(lp);
                    // Points at each new swatch in turn, so after the loop it holds the last one,
                    // or stays null when usedColors is empty.
                    tmpImage = imageView;
                    usersColors.addView(imageView);
                }
                setDescription(getContext().getString(R.string.nail_polish));
            } else if (type == WelbeDex.STICKER) {
                setDescription(getContext().getString(R.string.stickers));
            }

            ArrayList<Object> data = new ArrayList<>();
            Resources resources = new Resources(mContext);
            data.addAll(resources.loadDataByType(type, true));
            // The first ad goes after three items. The second check counts that ad, e.g. 20 items
            // become 21, then 22 with ads at 3 and 12.
            if (data.size() > 4) {
                data.add(3, new AdapterWithNative.NativeAdItem());
            }
            if (data.size() > 13) {
                data.add(12, new AdapterWithNative.NativeAdItem());
            }

            ListAdapter1 adapter = new ListAdapter1(mContext, data, mNativeAdSettings, true, new AdapterInterface() {

                @Override
                public void onItemClick(CustomGridInfo customGridInfo) {
                    if (type == WelbeDex.POLISH) {
                        // Stores the one-based coat number, then re-renders the nails.
                        WelbeDex.CURRENT_COAT = customGridInfo.position + 1;

                        ((EditActivity) mContext).topCoatContainer.removeAllViews();
                        // Re-renders each of the first five nails that has a nail area, then
                        // repositions the nails and redraws the hand; nails needs at least five
                        // entries.
                        for (int i = 0; i < 5; i++) {
                            if (WelbeDex.getInstance().nails.get(i).nailArea != null) {
                                ((EditActivity) mContext).renderNailLook(i);
                                ((EditActivity) mContext).redrawNail(i);
                            }
                        }
                        ((EditActivity) mContext).setNailsToPosition();
                        ((EditActivity) mContext).setHand();
                    } else if (type == WelbeDex.CUTTER) {
                        WelbeDex.CURRENT_CUTTER = customGridInfo.position + 1;
                        // Builds the mask name from the one-based position, e.g. position 2 gives
                        // "shape3mask".
                        WelbeDex.CURRENT_NAIL_MASK = mContext.getResources().getIdentifier("shape" + (customGridInfo.position + 1) + "mask", "drawable", mContext.getPackageName());

                        ((EditActivity) mContext).topCoatContainer.removeAllViews();
                        for (int i = 0; i < 5; i++) {
                            if (WelbeDex.getInstance().nails.get(i).nailArea != null) {
                                ((EditActivity) mContext).renderNailLook(i);
                                ((EditActivity) mContext).redrawNail(i);
                            }
                        }
                        ((EditActivity) mContext).setNailsToPosition();
                        ((EditActivity) mContext).setHand();
                    } else if (type == WelbeDex.BRUSH) {
                        // One-based brush size, also used to build the "brush" + size drawable
                        // name shown in firstElement.
                        WelbeDex.CURRENT_BRUSH_SIZE = customGridInfo.position + 1;
                        ((EditActivity) mContext).nailArea.setDraw();

                        ((EditActivity) mContext).firstElement.setImageResource(mContext.getResources().getIdentifier("brush" + WelbeDex.CURRENT_BRUSH_SIZE, "drawable", mContext.getPackageName()));
                        ((EditActivity) mContext).secondElement.setImageResource(mContext.getResources().getIdentifier("bottle_big", "drawable", mContext.getPackageName()));
                    } else if (type == WelbeDex.NAIL_POLISH) {
                        // The first click only picks a group: it shows the back button and the
                        // second list, fills that list and slides it in, and the dialog stays
                        // open.
                        CustomDialog.this.findViewById(R.id.backButton).setVisibility(View.VISIBLE);
                        secondRecycleView.setVisibility(View.VISIBLE);

                        // Stored zero-based, unlike the one-based values the other branches store,
                        // and set before the colours load below.
                        WelbeDex.CURRENT_NAIL_GROUP = customGridInfo.position;

                        ArrayList<Object> data = new ArrayList<>();
                        Resources resources = new Resources(mContext);
                        data.addAll(resources.loadDataByType(WelbeDex.NAIL_COLORS, false));

                        // Same ad positions as the first list.
                        if (data.size() > 4) {
                            data.add(3, new AdapterWithNative.NativeAdItem());
                        }
                        if (data.size() > 13) {
                            data.add(12, new AdapterWithNative.NativeAdItem());
                        }

                        listAdapter2 = new ListAdapter2(mContext, data, mNativeAdSettings, true, new AdapterInterface() {
                            @Override
                            public void onItemClick(CustomGridInfo customGridInfo) {
                                // A colour pick sets the brush colour, updates the activity's tool
                                // images and tints the second element.
                                WelbeDex.CURRENT_BRUSH_COLOR = customGridInfo.color;
                                ((EditActivity) mContext).nailArea.setDraw();

                                ((EditActivity) mContext).firstElement.setImageResource(mContext.getResources().getIdentifier("brush" + WelbeDex.CURRENT_BRUSH_SIZE, "drawable", mContext.getPackageName()));
                                ((EditActivity) mContext).secondElement.setImageResource(mContext.getResources().getIdentifier("bottle_big", "drawable", mContext.getPackageName()));
                                ((EditActivity) mContext).paintSecondElement(customGridInfo.color);

                                //for userColors
                                for (int i=0;i< WelbeDex.getInstance().usedColors.size();i++){
                                    // Removes any earlier copy of the picked colour, so it appears
                                    // only once after being added again at the end.
                                    if( WelbeDex.getInstance().usedColors.get(i)==customGridInfo.color){
                                        WelbeDex.getInstance().usedColors.remove(i);
                                    }
                                }
                                // Appending keeps the list in order of use, with the newest colour
                                // last.
                                WelbeDex.getInstance().usedColors.add(customGridInfo.color);
                                // Drops the oldest colour once the cap is passed, e.g. with a cap
                                // of 9 a tenth colour removes index 0; a cap of 0 never trims.
                                if(maxColorsInFooter< WelbeDex.getInstance().usedColors.size()&&maxColorsInFooter!=0){
                                    WelbeDex.getInstance().usedColors.remove(0);
                                }
                                CustomDialog.this.dismiss();
                            }
                        }, type);
                        secondRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                        secondRecycleView.setAdapter(listAdapter2);
                        animate(true);
                        ((EditActivity) mContext).clickSound.start();
                        // Returning early skips the click sound and dismiss at the bottom, which
                        // would otherwise close the dialog before the second list is used.
                        return;
                    } else if (type == WelbeDex.STICKER) {
                        CustomDialog.this.findViewById(R.id.backButton).setVisibility(View.VISIBLE);
                        secondRecycleView.setVisibility(View.VISIBLE);

                        // Integer division, so positions 4 and 5 both give group 2.
                        Constants.CURRENT_STICKERS_GROUP = customGridInfo.position / 2;

                        mDataGrid = new ArrayList<>();
                        Resources resources = new Resources(mContext);
                        // Loads with the sticker type after the group field has been set above.
                        mDataGrid.addAll(resources.loadDataByType(type, false));
                        if (mDataGrid.size() > 6) {
                            mDataGrid.add(6, new AdapterWithNative.NativeAdItem());
                        }
                        if (mDataGrid.size() > 22) {
                            mDataGrid.add(22, new AdapterWithNative.NativeAdItem());
                        }

                        gridAdapter = new GridAdapter(mContext, mDataGrid, mNativeAdSettings, true, new AdapterInterface() {

                            @Override
                            public void onItemClick(CustomGridInfo customGridInfo) {
                                // Cuts the name at "_icon" and adds the matching drawable as a
                                // sticker.
                                int resource = mContext.getResources().getIdentifier(customGridInfo.resourceName.split("_icon")[0], "drawable", mContext.getPackageName());
                                ((EditActivity) mContext).addSticker(resource);
                                dismiss();
                            }
                        }, type);

                        // A new manager plus setSpanSizeLookup ties the lookup to this manager and
                        // to the mDataGrid just rebuilt.
                        mGridLayoutManager = new GridLayoutManager(getContext(), 3);
                        setSpanSizeLookup();
                        secondRecycleView.setLayoutManager(mGridLayoutManager);
                        secondRecycleView.setAdapter(gridAdapter);

                        animate(true);
                        ((EditActivity) mContext).clickSound.start();
                        return;
                    }
                    ((EditActivity) mContext).clickSound.start();

                    // Reached by the POLISH, CUTTER and BRUSH branches, which close the dialog
                    // after one pick.
                    CustomDialog.this.dismiss();
                }
            }, type);
            firstRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            firstRecycleView.setAdapter(adapter);
        }

        // Both buttons share one listener that checks the view id.
        findViewById(R.id.cancelButton).setOnClickListener(buttonClickListener);
        findViewById(R.id.backButton).setOnClickListener(buttonClickListener);
    }

    @Override
    public void dismiss() {
        // Every dismiss of a sticker dialog, cancel included, makes upperImage half transparent
        // when the nail area holds exactly one image.
        if (((EditActivity) mContext).nailArea != null && ((EditActivity) mContext).nailArea.getNumOfImages() == 1 && type == WelbeDex.STICKER) {
            ((EditActivity) mContext).upperImage.setAlpha(0.5f);
        }
        super.dismiss();
    }

    /**
     * Reused across calls and cleared at the start of each animate.
     */
    private ArrayList<ObjectAnimator> animators = new ArrayList<>();

    /**
     * With true, it places the second list at the first list's width and slides the first to minus
     * that width and the second to 0 over 500 ms; e.g. with a width of 1080, the first moves from
     * 0 to -1080 and the second from 1080 to 0. With false, it places the second at 0 and slides
     * both back.
     */
    private void animate(boolean isSecondClick) {
        animators.clear();

        ObjectAnimator secondX = ObjectAnimator.ofFloat(secondRecycleView, "X", isSecondClick ? firstRecycleView.getWidth() : 0);
        AnimatorSet placeSecond = new AnimatorSet();
        placeSecond.play(secondX);
        // A zero duration places the second list at its start position at once, before the slide
        // begins.
        placeSecond.setDuration(0);
        placeSecond.start();


        ObjectAnimator firstSlide = ObjectAnimator.ofFloat(firstRecycleView, "X", isSecondClick ? -firstRecycleView.getWidth() : 0);
        animators.add(firstSlide);

        ObjectAnimator secondSlide = ObjectAnimator.ofFloat(secondRecycleView, "X", isSecondClick ? 0 : firstRecycleView.getWidth());
        animators.add(secondSlide);

        ObjectAnimator[] objectAnimators = animators.toArray(new ObjectAnimator[animators.size()]);

        AnimatorSet animSetXY = new AnimatorSet();
        // Both slides run together, so the two lists move as one.
        animSetXY.playTogether(objectAnimators);
        animSetXY.setDuration(500);
        animSetXY.start();
    }
}
