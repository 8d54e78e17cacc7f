/*
 * Describes one photo in the local "image" table, tied to a story by storyId, with its local and
 * remote paths, capture time, recommended and selected flags, and page position. It also keeps
 * crop state (rectangle edges, angle, sample size) that getCropRegion and setCropRegion move to
 * and from a RectF, and getPath picks the cropped file when one exists. Identity is the local
 * path: equals and hashCode both use localPath, so two instances for the same file count as one in
 * sets and lists.
 */
package com.valbenex.assistant.android.bean.album;

import android.graphics.RectF;
import android.text.TextUtils;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.Table;

/**
 * 照片对象.
 *
 */

@Table("image")
public class Image extends BaseBean {
    public static final String LOCAL_PATH  = "localPath";
    public static final String DATE        = "date";
    public static final String IS_RECOMMED = "is_recommed";
    public static final String IS_SELECTED = "is_selected";
    public static final String POSITION    = "position";
    public static final String REGION_FILE = "regionFile";
    public static final String STORY_ID    = "storyId";
    public static final String TABLE_NAME  = "image";
    public static final String URL         = "url";
    //所属Story的id
    @Column(STORY_ID)
    private String  storyId;
    //图片路径
    @Column(URL)
    private String  url;
    //拍摄时间
    @Column(DATE)
    private long    date;
    //是否是推荐的照片
    @Column(IS_RECOMMED)
    private boolean isRecommed;
    @Column(IS_SELECTED)
    private boolean isSelected;
    //图片经度
    @Ignore
    private double  lng;
    //图片纬度
    @Ignore
    private double  lat;
    @Column(REGION_FILE)
    private String  regionFile;
    //本地相册中图片位置
    @Column(LOCAL_PATH)
    private String  localPath;

    @Column(POSITION)
    private int     position;
    /************以下参数只用于本地剪裁************/
    private float   left;
    private float   top;
    private float   right;
    private float   bottom;
    private float   angle;
    private int     inSampleSize;

    public Image() {
    }

    /**
     * Only localPath and date are set; the flags start false and position starts at 0.
     */
    public Image(String localPath, long date) {
        this.localPath = localPath;
        this.date = date;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getInSampleSize() {
        return inSampleSize;
    }

    public void setInSampleSize(int inSampleSize) {
        this.inSampleSize = inSampleSize;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    /**
     * Writes into the caller's RectF instead of returning a new one, so one rectangle can be
     * reused across calls.
     */
    public void getCropRegion(RectF region) {
        region.set(left, top, right, bottom);
    }

    /**
     * Copies the four edges; the RectF itself is not kept, so later changes to it don't affect
     * this image.
     */
    public void setCropRegion(RectF region) {
        this.left = region.left;
        this.right = region.right;
        this.top = region.top;
        this.bottom = region.bottom;
    }

    public String getRegionFile() {
        return regionFile;
    }

    public void setRegionFile(String regionFile) {
        this.regionFile = regionFile;
    }

    public boolean isRecommed() {
        return isRecommed;
    }

    public void setRecommed(boolean recommed) {
        isRecommed = recommed;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getStoryId() {
        return storyId;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 获得Image的路径.
     * 如果经过剪切，regionFile就是剪切过后生成的图片的路径。
     * 如果regionFile为空，则说明该图片没有被剪切过，使用原图，路径为localPath
     */
    public String getPath() {
        // e.g. a regionFile of "" or null gives localPath; any non-empty regionFile wins.
        return TextUtils.isEmpty(regionFile) ? localPath : regionFile;
    }

    @Override
    public Image clone() {
        Image img = new Image();
        img.storyId = this.storyId;
        img.url = this.url;
        img.date = this.date;
        img.isRecommed = this.isRecommed;
        img.isSelected = this.isSelected;
        img.lat = this.lat;
        img.lng = this.lng;
        img.left = this.left;
        img.top = this.top;
        img.right = this.right;
        img.bottom = this.bottom;
        img.regionFile = this.regionFile;
        img.localPath = this.localPath;
        img.angle = this.angle;
        img.inSampleSize = this.inSampleSize;
        return img;
    }

    @Override
    public boolean equals(Object o) {
        // A String argument is compared with localPath directly, so an Image equals its own path
        // string.
        if (o instanceof String) {
            return this.getLocalPath().equals(o);
        }
        if (o instanceof Image) {
            // Other fields are ignored: two Images with the same localPath are equal even with
            // different crops or flags.
            return this.getLocalPath().equals(((Image) o).getLocalPath());
        }
        // Anything else falls back to the superclass equals.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Matches equals, so a HashSet keeps only one Image per local path.
        return getLocalPath().hashCode();
    }
}
