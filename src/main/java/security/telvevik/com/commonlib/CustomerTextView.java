/*
 * Text view whose font can be loaded from an asset path, given either by the typeface XML
 * attribute or through setTypeface(String).
 */
package security.telvevik.com.commonlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

public class CustomerTextView extends AppCompatTextView
{
    String typefaceAsset = null;
    Context context;

    public CustomerTextView(Context context)
    {
        // The code-only constructor reads no attributes, so the inherited font stays until
        // setTypeface(String) is called.
        super(context, null);
        this.context = context;
    }

    public CustomerTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        // context is stored first because loadAttributes reads it.
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attr)
    {
        TypedArray typedArray = context.obtainStyledAttributes(attr, Resources.styleable.CustomerTextView);
        typefaceAsset = typedArray.getString(Resources.styleable.CustomerTextView_typeface);
        typedArray.recycle();
        // A missing or empty attribute leaves the inherited font unchanged.
        if (!TextUtils.isEmpty(typefaceAsset))
        {
            setTypeface(Typeface.createFromAsset(context.getAssets(), typefaceAsset));
        }
    }

    public void setTypeface(String path)
    {
        if (TextUtils.isEmpty(path))
        {
            return;
        }
        // Remembers the asset path most recently applied.
        typefaceAsset = path;
        setTypeface(Typeface.createFromAsset(context.getAssets(), path));
    }
}
