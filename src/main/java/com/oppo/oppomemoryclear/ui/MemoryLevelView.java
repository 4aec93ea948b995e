package com.oppo.oppomemoryclear.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.oppo.oppomemoryclear.MyWindowManager;
import com.oppo.oppomemoryclear.R;
import com.oppo.oppomemoryclear.util.Util;

public class MemoryLevelView extends FrameLayout{
    
    private Context mContext         = null;
    private Drawable mDrawBg         = null;
    private ImageView mImage         = null;
    private long mMemoryLeft;
    private long mMemoryUsed;
    private int mMemoryPercent;
    
    private boolean mIsRegister      = false;
    private boolean mIsFirstIn       = true;
    
    //Drawable Image
    public static int mPercentImgId[] = {
        R.drawable.memory_left_00,
        R.drawable.memory_left_01,
        R.drawable.memory_left_02,
        R.drawable.memory_left_03,
        R.drawable.memory_left_04,
        R.drawable.memory_left_05,
        R.drawable.memory_left_06,
        R.drawable.memory_left_07,
        R.drawable.memory_left_08,
        R.drawable.memory_left_09,
        R.drawable.memory_left_10,
        R.drawable.memory_left_11,
        R.drawable.memory_left_12,
        R.drawable.memory_left_13,
        R.drawable.memory_left_14,
        R.drawable.memory_left_15,
        R.drawable.memory_left_16,
        R.drawable.memory_left_17,
        R.drawable.memory_left_18,
        R.drawable.memory_left_19,
        R.drawable.memory_left_20,
        R.drawable.memory_left_21,
        R.drawable.memory_left_22,
        R.drawable.memory_left_23,
        R.drawable.memory_left_24,
        R.drawable.memory_left_25,
    };
    
    
    //component of View
    private View mView;
    private TextView mTextPercent;
    private TextView mTextUsedMemory;
    private TextView mTextLeftMemory;    
    
    public MemoryLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mView = LayoutInflater.from(context).inflate(R.layout.memory_view_layout , this);
        
        mTextPercent          = (TextView)mView.findViewById(R.id.title);
        mTextUsedMemory       = (TextView)mView.findViewById(R.id.title_used_memory);
        mTextLeftMemory       = (TextView)mView.findViewById(R.id.title_left_memory);
        mImage                = (ImageView)mView.findViewById(R.id.icon);

    }

    public MemoryLevelView(Context context){
        this(context, null);
    }
    public void startLevelAnimation(){
        mMemoryLeft = MyWindowManager.getAvailMemory();
        mMemoryUsed = MyWindowManager.getUsedMemoryValue(getContext());
        mMemoryPercent = MyWindowManager.getUsedPercentValue(getContext());
        final int OFFSET = 4;

        int level = mMemoryPercent / OFFSET;
        mDrawBg = mContext.getResources().getDrawable(mPercentImgId[level]);
        mImage.setImageDrawable(mDrawBg);

        //set all the text
        if(Util.isPercentSignLeft()){
            mTextPercent.setText("%" + String.format("%d",mMemoryPercent));
        }else{
            mTextPercent.setText(String.format("%d", mMemoryPercent) + "%");
        }
        mTextUsedMemory.setText(mContext.getResources().getString(R.string.memory_used, Formatter.formatFileSize(mContext,mMemoryUsed)));
        mTextLeftMemory.setText(mContext.getResources().getString(R.string.memory_can_use, Formatter.formatFileSize(mContext,mMemoryLeft)));
    }
    
    public void clearUp(){
        mIsRegister = false;
        if (mDrawBg != null) {
            mDrawBg.setCallback(null);
            mDrawBg = null;
        }
    }
    
    
}
