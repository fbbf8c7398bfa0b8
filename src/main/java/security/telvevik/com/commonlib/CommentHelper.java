/*
 * Asks AppUtil whether the rating prompt may show for a source, using the "comment_file" flags.
 */
package security.telvevik.com.commonlib;

import android.content.Context;

public class CommentHelper
{

    public static boolean checkComment(Context mContext, String from)
    {
        return AppUtil.removeAndCheck(mContext, "comment_file", from);
    }

}
