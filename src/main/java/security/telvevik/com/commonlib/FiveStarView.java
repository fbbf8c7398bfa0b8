/*
 * Rating-prompt panel with tucao, praise and cancel buttons; it records the choice in preferences
 * and then passes the tap to an optional FiveStarListener. Tucao and praise set AppUtil's
 * per-version comment flag, which makes CommentHelper.checkComment return false for every source.
 * Cancel sets a per-version flag named by adArea in "comment_file", which blocks only that source.
 * adArea comes from the constructor, the ad_area XML attribute or setAdArea.
 */
package security.telvevik.com.commonlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FiveStarView extends RelativeLayout implements View.OnClickListener
{
    public FiveStarListener listener;

    private Context context;

    private String adArea;

    public void setOnViewClickListener(FiveStarListener listener)
    {
        this.listener = listener;
    }

    public TextView tucaoButton;

    public TextView praiseButton;

    public ImageView cancelButton;

    public FiveStarView(Context context, String adArea)
    {
        super(context);
        this.context = context;
        this.adArea = adArea;
        initViews(context);
    }

    public void setAdArea(String adArea)
    {
        this.adArea = adArea;
    }

    public FiveStarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        // context must be set before loadAttributes, which reads it.
        loadAttributes(attrs);
        initViews(context);
    }

    public void initViews(Context context)
    {
        View view = LayoutInflater.from(context).inflate(Resources.layout.ivy_battery_five_star_permanent, null);
        // -1 and -1 mean MATCH_PARENT for width and height.
        addView(view, new WindowManager.LayoutParams(-1, -1));
        tucaoButton = (TextView) findViewById(Resources.id.battery_permanent_btn_tucao);
        praiseButton = (TextView) findViewById(Resources.id.battery_permanent_btn_praise);
        cancelButton = (ImageView) findViewById(Resources.id.battery_permanent_cancel);

        tucaoButton.setOnClickListener(this);
        praiseButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public FiveStarView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    private void loadAttributes(AttributeSet attrs)
    {
        TypedArray a = context.obtainStyledAttributes(attrs, Resources.styleable.FiveStarView);
        // Null when the attribute is missing.
        adArea = a.  getString(Resources.styleable.FiveStarView_ad_area);
        a.recycle();
    }

    @Override
    public void onClick(View v)
    {
        // Buttons are told apart by view id, and each flag is written before the listener runs, so
        // the listener already sees it.
        if (v.getId() == Resources.id.battery_permanent_btn_tucao)
        {
            AppUtil.setHaveComment(context, true);
            if (listener != null)
            {
                listener.onTucaoClick(this);
            }
        }
        else if (v.getId() == Resources.id.battery_permanent_btn_praise)
        {
            AppUtil.setHaveComment(context, true);
            if (listener != null)
            {
                listener.onPraiseClick(this);
            }
        }
        else if (v.getId() == Resources.id.battery_permanent_cancel)
        {
            // The key is adArea, "_" and the version code; a null or empty adArea makes
            // keyWithIndex return null.
            AppUtil.setPref(context, "comment_file", AppUtil.keyWithIndex(adArea, AppUtil.getVersionCode(context)), true);
            if (listener != null)
            {
                listener.onCancelClick(this);
            }
        }
    }

    public interface FiveStarListener
    {
        void onTucaoClick(FiveStarView view);

        void onPraiseClick(FiveStarView view);

        void onCancelClick(FiveStarView view);
    }
}
