/*
 * Renders NewsInfo rows with a top marker, source, date, an optional thumbnail, and a title and
 * brief wrapped by dealStrForLine. The wrap widths are derived from TempData.screenWidth. A
 * thumbnail first comes from the local cache through utils.getLocalBitmap. If that fails, a
 * default image is shown and an ImageTask downloads the real one into the same view. Text colors
 * depend on the isread flag. The view fields are reassigned on every getView call and only refer
 * to the row built last.
 */
package com.mimeno.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mimeno.R;
import com.mimeno.dataservice.IMimeNoDataService;
import com.mimeno.dataservice.MimeNoDataService;
import com.mimeno.entity.NewsInfo;
import com.mimeno.entity.TempData;
import com.mimeno.news.MyTextView;
import com.mimeno.utils.Config;
import com.mimeno.utils.IUtils;
import com.mimeno.utils.SdCard;
import com.mimeno.utils.Utils;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {
    private Context context;
    private List<NewsInfo> newsList;
    private LinearLayout newsbgImg;
    private ImageView topsign, newsImg;
    private MyTextView title, content, from, time;
    private IMimeNoDataService mxDataService;
    private IUtils utils;

    public NewsListAdapter(Context con, List<NewsInfo> data) {
        this.context = con;
        this.newsList = data;
        this.mxDataService = new MimeNoDataService();
        this.utils = new Utils();
    }

    public int getCount() {

        // A null list counts as zero rows.
        return newsList == null ? 0 : newsList.size();
    }

    public List<NewsInfo> returnList() {
        return newsList;
    }

    /**
     * getItem always returns null and getItemId always returns 0, so callers cannot identify rows
     * through them.
     */
    public Object getItem(int index) {

        return null;
    }


    public long getItemId(int id) {

        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call; convertView is ignored.
        View view = LayoutInflater.from(context).inflate(
                R.layout.news_activity_item, null);
        topsign = (ImageView) view.findViewById(R.id.top_sign);
        title = (MyTextView) view.findViewById(R.id.news_title);
        content = (MyTextView) view.findViewById(R.id.news_content);
        from = (MyTextView) view.findViewById(R.id.news_from);
        time = (MyTextView) view.findViewById(R.id.news_time);
        newsImg = (ImageView) view.findViewById(R.id.news_list_img);
        newsbgImg = (LinearLayout) view.findViewById(R.id.news_list_imgbg);

        // A top value of "1" only makes the marker visible with the layout's drawable; otherwise
        // the icon is chosen by isread and visibility is left as in the layout.
        if ("1".equals(newsList.get(position).getTop())) {
            topsign.setVisibility(View.VISIBLE);
        } else {
            if ("1".equals(newsList.get(position).getIsread())) {
                topsign.setImageResource(R.drawable.list_commend_icon_2);
            } else {
                topsign.setImageResource(R.drawable.list_commend_icon_0);
            }
        }

        // Only an empty string hides the source view; a null source still goes to setText.
        if (!("".equals(newsList.get(position).getFrom1()))) {
            from.setText(newsList.get(position).getFrom1());
        } else {
            from.setVisibility(View.GONE);
        }
        time.setText(newsList.get(position).getIdate());

        // Example with screenWidth 480 and an image: title width 480-10-59=411 and brief width
        // 480-40-59=381; without an image, 480-10-18=452 and 480-30=450.
        int margin = 10;
        int wetWidth = 59;
        if (newsList.get(position).getImg() != null
                && !"".equals(newsList.get(position).getImg())) {
            // The default image is decoded from resources on every row that has an image address.
            final Bitmap errorBitmap = BitmapFactory
                    .decodeResource(context.getResources(),
                            R.drawable.news_2_moren);

            String url = newsList.get(position).getImg();
            String path = SdCard.getNewsListImgPath();
            Bitmap bitmap = null;
            try {
                // The cache file name comes from dealFilesName applied to the whole address; any
                // exception or OutOfMemoryError leaves bitmap null.
                String filename = utils.dealFilesName(url);
                bitmap = utils.getLocalBitmap(path, filename);
            } catch (OutOfMemoryError e1) {
                e1.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            if (bitmap != null) {
                newsImg.setImageBitmap(bitmap);
                Config.Log("chenchaozheng",
                        "MimeNoDataService this bitmap has been downloaded");
            } else {
                newsImg.setImageBitmap(errorBitmap);
                // The default image stays until ImageTask posts the downloaded bitmap to this same
                // view.
                newsImg.setTag(url + "|" + path);
                new ImageTask().execute(new ImageView[]{newsImg});
            }
            newsbgImg.setVisibility(View.VISIBLE);
            // Converts each "!~" to an apostrophe before wrapping; 17.0F and 14.0F are the sizes
            // passed for the title and the brief.
            title.setText(mxDataService.dealStrForLine(newsList.get(position)
                    .getTitle().replace("!~", "'"), TempData.screenWidth
                    - margin - wetWidth, 17.0F));
            content.setText(mxDataService.dealStrForLine(newsList.get(position)
                    .getBrief().replace("!~", "'"), TempData.screenWidth - 40
                    - wetWidth, 14.0F));

        } else {
            newsbgImg.setVisibility(View.GONE);
            title.setText(mxDataService.dealStrForLine(newsList.get(position)
                    .getTitle().replace("!~", "'"), TempData.screenWidth
                    - margin - 18, 17.0F));
            content.setText(mxDataService.dealStrForLine(newsList.get(position)
                    .getBrief().replace("!~", "'"), TempData.screenWidth - 30,
                    14.0F));

        }
        // The date and the brief always use allWhite; only the title color changes with isread.
        ColorStateList allWhite = title.getColor(new int[]{Color.WHITE,
                Color.WHITE, 0xff7D7D7D,});
        if ("1".equals(newsList.get(position).getIsread())) {
            title.setTextColor(allWhite);
            content.setTextColor(allWhite);
            time.setTextColor(allWhite);
        } else {
            title.setTextColor(title.getColor(new int[]{Color.WHITE,
                    Color.WHITE, 0xff205AB1,}));
            content.setTextColor(allWhite);
            time.setTextColor(allWhite);
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Logs, then hands off to the base adapter to refresh the list.
        Config.Log("chenchaozheng", "NewsListAdapter notifyDataSetChanged");
        super.notifyDataSetChanged();
    }

}
