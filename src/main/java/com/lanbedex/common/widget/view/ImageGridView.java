/*
 * Shows a grid of image cells built from a list of file paths, with a delete button on each cell
 * and a trailing add cell that opens a multi-image picker. Each change to the list (setImageList,
 * setReadOnly, a confirmed delete, a picker result) goes through showImage, which rebuilds every
 * cell from the current path list. Alongside the shown list it keeps two lists for the caller:
 * picked paths that exist on disk, and paths removed since the grid was filled. A picker result
 * reaches the grid only when the host passes it to onImageResult.
 */
package com.lanbedex.common.widget.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanbedex.common.util.FileUtils;
import com.lanbedex.common.util.SnackbarHelper;
import com.lanbedex.common.widget.R;
import com.lanbedex.common.widget.activity.FullImageActivity_;
import com.lanbedex.common.widget.utils.PicassoHelper;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

public class ImageGridView extends GridLayout {
    /**
     * Used for inflation, the picker and the full-image screen; startAddImages casts it to
     * Activity, so the view must live in an Activity context.
     */
    private Context mContext;
    private boolean readOnly;
    private boolean smartColumnCount;
    private boolean hasAddButton;
    private int imageCount;
    private int dividerWidth;
    private GridLayout gl_images;
    private ArrayList<String> imageDatas;
    private ArrayList<String> addImageDatas;
    /**
     * Paths removed by delete or by a picker result that left them out; each path appears at most
     * once.
     */
    private ArrayList<String> imageDatasDelete;
    public static final int REQUEST_IMAGE = 202;

    public ImageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflate(mContext, R.layout.view_image_gridview, this);
        // Defaults when an attribute is absent: editable, fixed column count, add button shown, at
        // most 9 images, no divider.
        TypedArray atts = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.ImageGridView, 0, 0);
        readOnly = atts.getBoolean(R.styleable.ImageGridView_readOnly, false);
        smartColumnCount = atts.getBoolean(R.styleable.ImageGridView_smartColumnCount, false);
        hasAddButton = atts.getBoolean(R.styleable.ImageGridView_hasAddButton, true);
        imageCount = atts.getInteger(R.styleable.ImageGridView_imageCount, 9);
        dividerWidth = atts.getDimensionPixelSize(R.styleable.ImageGridView_dividerWidth, 0);
        // The TypedArray is recycled only after every attribute has been read from it.
        atts.recycle();
        initView();
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        // Redraws so delete buttons and the add cell follow the new mode.
        showImage(imageDatas);
    }

    void initView() {
        // The grid is this view itself; the name is kept so the rest of the code can treat it as a
        // separate grid.
        this.gl_images = this;
        imageDatas = new ArrayList<>();
        addImageDatas = new ArrayList<>();
        imageDatasDelete = new ArrayList<>();
        // With an empty list, this first draw shows only the add cell, if the attributes allow it.
        showImage(imageDatas);
    }

    /**
     * Chooses columns from the image count when smart mode is on: 1 image gives 1 column, 2 or 4
     * give 2, and 0, 3 or 5 and up give 3. With smart mode off, it returns the grid's current
     * column count unchanged.
     */
    int getSmartColumnCount() {
        int resultCount = 3;
        if (!smartColumnCount) {
            return gl_images.getColumnCount();
        }
        switch (imageDatas.size()) {
            case 1:
                resultCount = 1;
                break;
            case 2:
            case 4:
                resultCount = 2;
                break;
            default:
                resultCount = 3;
                break;
        }
        return resultCount;
    }

    void showImage(final List<String> imageDatas) {
        // The rebuild is queued on the view's message queue rather than run at once, so cells are
        // sized from getWidth when the runnable runs, not while the view is still being
        // constructed.
        gl_images.post(new Runnable() {
            @Override
            public void run() {

                // The old cells go first: they hold their laid-out columns, which a smaller column
                // count would reject. The count is set before any cell is added because
                // getImageView and getAddImageView divide the width by the same value.
                gl_images.removeAllViews();
                gl_images.setColumnCount(getSmartColumnCount());

                for (String imagePath : imageDatas) {
                    gl_images.addView(getImageView(imagePath));
                }
                if (!readOnly && hasAddButton) {
                    // The child count here equals the number of image cells, so with imageCount 9
                    // and nine images the add cell is left out.
                    if (gl_images.getChildCount() < imageCount) {
                        gl_images.addView(getAddImageView());
                    }
                }
            }
        });
    }

    /**
     * Builds one square cell whose side is the grid width divided by the column count; both the
     * image and its delete button carry the path as a tag.
     */
    View getImageView(final String imagePath) {
        View item = LayoutInflater.from(mContext).inflate(R.layout.list_item_imagegrid_image, null);
        RelativeLayout rl_image = item.findViewById(R.id.rl_image);
        final ImageView iv_delete = item.findViewById(R.id.iv_delete);
        ImageView iv_image = item.findViewById(R.id.iv_image);
        iv_image.setTag(R.id.path, imagePath);
        iv_delete.setTag(R.id.path, imagePath);

        int columnCount = getSmartColumnCount();
        int imageWidth = gl_images.getWidth() / columnCount;
        // Example: a 900 px grid with 3 columns gives 300 px cells, and a 12 px divider loads the
        // picture at 288 px, leaving the gap inside the cell.
        int imageItemWidth = imageWidth - dividerWidth;

        rl_image.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageWidth));

        PicassoHelper.Builder(mContext)
                .load(imagePath)
                .setSizeByPixels(imageItemWidth)
                .centerCrop()
                .setCallback(new Callback() {
                    @Override
                    public void onSuccess() {
                        // Relayout once the bitmap arrives, so the grid measures the loaded
                        // content.
                        gl_images.requestLayout();
                    }

                    @Override
                    public void onError() {
                    }
                })
                .into(iv_image);

        iv_image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the viewer on the whole list, starting at this path's position; with
                // duplicate paths indexOf gives the first match.
                FullImageActivity_.intent(mContext)
                        .extra(FullImageActivity_.IMAGE_URL_EXTRA, imageDatas.toArray(new String[imageDatas.size()]))
                        .extra(FullImageActivity_.IMAGE_TYPE_EXTRA, "file")
                        .extra(FullImageActivity_.DEFAULT_INDEX_EXTRA, imageDatas.indexOf(imagePath))
                        .start();
            }
        });

        if (readOnly) {
            iv_delete.setVisibility(View.INVISIBLE);
        } else {
            iv_delete.setVisibility(View.VISIBLE);
            iv_delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The path is read back from the tag rather than captured, then the snackbar
                    // asks for confirmation; nothing changes unless its action is tapped.
                    final String imagePath = v.getTag(R.id.path).toString();

                    SnackbarHelper.Builder(mContext)
                            .setAction(R.string.imagegrid_delete_do, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    imageDatas.remove(imagePath);
                                    addImageDatas.remove(imagePath);
                                    if (!imageDatasDelete.contains(imagePath)) {
                                        imageDatasDelete.add(imagePath);
                                    }
                                    showImage(imageDatas);
                                }
                            })
                            .showSnackbar(R.string.imagegrid_delete_image, SnackbarHelper.LENGTH_LONG);
                }
            });
        }

        return item;
    }

    /**
     * Starts the picker with the camera option, a cap of imageCount and the current paths
     * preselected. The result returns to the host Activity under REQUEST_IMAGE.
     */
    public void startAddImages() {
        MultiImageSelector selector = MultiImageSelector.create();
        selector.showCamera(true);
        selector.count(imageCount);
        selector.multi();
        selector.origin(imageDatas);
        selector.start((Activity) mContext, REQUEST_IMAGE);
    }

    View getAddImageView() {
        View item = LayoutInflater.from(mContext).inflate(R.layout.list_item_imagegrid_add_image, null);

        RelativeLayout ll_add_image = item.findViewById(R.id.ll_add_image);

        int columnCount = getSmartColumnCount();
        // Uses the same width and column count as the image cells so the add cell lines up with
        // them.
        int imageWidth = gl_images.getWidth() / columnCount;

        ll_add_image.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageWidth));

        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddImages();
            }
        });

        return item;
    }

    public void onImageResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The selection replaces the whole list. A path left out of it is dropped as a delete
            // would drop it; only paths not yet tracked and existing on disk join the added list.
            // Any other result code changes nothing.
            ArrayList<String> before = imageDatas;
            imageDatas = data.getStringArrayListExtra(MultiImageSelector.EXTRA_RESULT);
            // Example: before [a, b], picked [b, c] puts a in the delete list, and puts c in the
            // added list if the file exists.
            for (String path : before) {
                if (!imageDatas.contains(path)) {
                    addImageDatas.remove(path);
                    if (!imageDatasDelete.contains(path)) {
                        imageDatasDelete.add(path);
                    }
                }
            }

            for (int i = 0; i < imageDatas.size(); i++) {
                if (!addImageDatas.contains(imageDatas.get(i)) && FileUtils.isExists(imageDatas.get(i))) {
                    addImageDatas.add(imageDatas.get(i));
                }
            }
            showImage(imageDatas);
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller alter the grid's own
     * record.
     */
    public List<String> getImageDeleteList() {
        return this.imageDatasDelete;
    }

    public List<String> getAddImageList() {
        return this.addImageDatas;
    }

    /**
     * Copies the input, so later changes to the caller's list do not reach the grid; the added and
     * deleted lists are left as they were.
     */
    public void setImageList(List<String> imageList) {
        this.imageDatas = new ArrayList<>(imageList);
        showImage(imageDatas);
    }

    /**
     * The index counts every child cell in order, with the add cell after the images; the result
     * is the path tag of that cell, or an empty string when no tag is set.
     */
    public String getImagePath(int index) {
        ImageView iv_image = gl_images.getChildAt(index).findViewById(R.id.iv_image);

        if (iv_image.getTag(R.id.path) == null) {
            return "";
        }
        return iv_image.getTag(R.id.path).toString();
    }
}
