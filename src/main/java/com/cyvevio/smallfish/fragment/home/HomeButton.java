/*
 * A FrameLayout used from XML that inflates item_btn_home into itself and takes its logo and title
 * from the hb_logo and hb_title attributes. onFinishInflate finds the child views, applies those
 * values and routes taps on cv_btn to a custom listener along with the bound HomeButtonInfo.
 * setHomeBottomInfo later replaces the title and loads the icon from a URL. The title and logo
 * setters change the views only once onFinishInflate has found them; before that, setTitle just
 * stores the text.
 */
package com.cyvevio.smallfish.fragment.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.lanbedex.common.widget.utils.PicassoHelper;

import de.hdodenhof.circleimageview.CircleImageView;

public class HomeButton extends FrameLayout {
    private Context m_Context;
    FrameLayout root;
    TypedArray typedArray;

    FrameLayout cv_btn;

    CircleImageView biv_icon;

    TextView tv_text;

    LinearLayout ll_btn;

    Drawable logo;
    String title;
    int layoutDirection = 0x00;

    /**
     * Separate from View.OnClickListener; it also passes the HomeButtonInfo bound to the button.
     */
    public interface OnClickListener {
        void onClick(View root, HomeButtonInfo info);
    }

    HomeButtonInfo info;
    OnClickListener mOnClickListener;

    public HomeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.m_Context = context;
        // Attributes are resolved against the theme; a missing hb_logo or hb_title gives null, and
        // a missing hb_direction gives 0x01.
        typedArray = m_Context.getTheme().obtainStyledAttributes(attrs, R.styleable.HomeButton, 0, 0);
        logo = typedArray.getDrawable(R.styleable.HomeButton_hb_logo);
        title = typedArray.getString(R.styleable.HomeButton_hb_title);
        layoutDirection = typedArray.getInt(R.styleable.HomeButton_hb_direction, 0x01);

        // With attachToRoot true, inflate returns the parent passed in, so root is this view
        // itself and the child views become its children.
        root = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.item_btn_home, this, true);
        // The needed values were copied into fields first, so the array can be given back here.
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cv_btn = root.findViewById(R.id.cv_btn);
        biv_icon = root.findViewById(R.id.biv_icon);
        tv_text = root.findViewById(R.id.tv_text);

        // A null logo or title from the attributes leaves the icon or text empty, not hidden.
        biv_icon.setImageDrawable(logo);
        tv_text.setText(title);

        cv_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClickListener != null) {
                    // Passes the tapped cv_btn, not this view, and info, which is null until
                    // setHomeBottomInfo is called.
                    mOnClickListener.onClick(view, HomeButton.this.info);
                }
            }
        });
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // Stored even before the views exist; an empty title sets INVISIBLE, so the text keeps its
        // space in the layout.
        this.title = title;
        if (tv_text != null) {
            if (!TextUtils.isEmpty(title)) {
                tv_text.setText(title);
                tv_text.setVisibility(View.VISIBLE);
            } else {
                tv_text.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setLogo(String imgUrl) {
        if (biv_icon != null) {
            // An empty URL hides the icon but keeps its space; otherwise the image is loaded
            // asynchronously through Picasso.
            if (TextUtils.isEmpty(imgUrl)) {
                biv_icon.setVisibility(View.INVISIBLE);
            } else {
                PicassoHelper.Builder(m_Context).load(imgUrl).into(biv_icon);
                biv_icon.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setLogo(@DrawableRes int drawable) {
        if (biv_icon != null) {
            // 0 is treated as "no resource" and hides the icon.
            if (drawable != 0) {
                biv_icon.setImageResource(drawable);
                biv_icon.setVisibility(View.VISIBLE);
            } else {
                biv_icon.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * info must be non-null; loading by URL replaces the logo from XML, or hides the icon when the
     * URL is empty.
     */
    public void setHomeBottomInfo(HomeButtonInfo info) {
        this.info = info;
        setTitle(info.getTitle());
        setLogo(info.getImageUrl());
    }

    /**
     * An overload taking the custom listener type; View.setOnClickListener stays separate and is
     * not affected.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.mOnClickListener = listener;
    }

}
