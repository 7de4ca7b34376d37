package com.dradevex.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

/**
 * customize your view. Must extend this class
 */
public abstract class BaseCustomView extends LinearLayout {

    protected Context mContext;

    /**
     * constructor
     * @param context
     */
    public BaseCustomView(Context context)
    {
        super(context);
        // mContext must be set before initView, because initView inflates with it.
        mContext = context;
        // Runs inside the constructor, so subclass field initializers have not run yet when
        // getViewLayoutResId and updateView are called.
        initView();
    }

    public BaseCustomView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * inflates the layout into this view, binds it and updates the views
     */
    protected void initView()
    {
        // Inflating with this as root attaches the layout's children to this LinearLayout.
        ButterKnife.bind(this, View.inflate(mContext, getViewLayoutResId(), this));
        updateView();
    }

    /**
     * get the layout file id
     * @return
     */
    protected abstract int getViewLayoutResId();

    /***
     * update all the views
     */
    public abstract void updateView();
}
