package security.telvevik.com.commonlib;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class BaseActivity extends AppCompatActivity
{

    public View getView(int id)
    {
        return findViewById(id);
    }

    /**
     * Height of the system status bar in pixels, or 0 when the platform does not define it.
     */
    public int getStatusBarHeight(Activity activity)
    {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            return activity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
