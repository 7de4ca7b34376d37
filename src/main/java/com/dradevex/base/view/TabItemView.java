/*
 * Tab button made of an icon and a title, inflated from view_tab_item_default into this
 * LinearLayout. Both constructors call initView, which binds mIcon and mTitle. Builder collects
 * resource ids and a title, and build creates the view and applies them.
 */
package com.dradevex.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradevex.base.R;

public class TabItemView extends LinearLayout {
    ImageView mIcon;
    TextView mTitle;
    Context mContext;

    public TabItemView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public TabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * Every id stays 0 until it is set, and build passes each one to a resource lookup. Set all of
     * them before calling build; textColorId must name a color state list resource.
     */
    public static class Builder {
        int textColorId;
        String title;
        int resId;
        int bgColorId;

        public Builder setResId(int resId) {
            this.resId = resId;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTextColorId(int textColorId) {
            this.textColorId = textColorId;
            return this;
        }

        public Builder setBgColorId(int bgColorId) {
            this.bgColorId = bgColorId;
            return this;
        }

        public TabItemView build(Context context) {
            TabItemView view = new TabItemView(context);

            view.mTitle.setText(title);
            view.mTitle.setTextColor(context.getResources().getColorStateList(textColorId));
            // The icon is applied as the ImageView's background rather than its image source, so
            // it is drawn stretched to the view's bounds.
            view.mIcon.setBackgroundResource(resId);
            view.setBackgroundResource(bgColorId);

            return view;
        }
    }

    private void initView() {
        // Inflating with this as the root attaches the layout's children to this view, so the
        // lookups below search those children.
        View view = View.inflate(mContext, R.layout.view_tab_item_default, this);
        mTitle = (TextView)view.findViewById(R.id.title);
        mIcon = (ImageView)view.findViewById(R.id.icon);
    }


}
