package model;

/**
 * An item of a grid: the drawable that it shows.
 */
public class StickerItem
{
    private int imageId;
    private int flag;

    public StickerItem(int imageId, int flag)
    {
        this.imageId = imageId;
        this.flag = flag;
    }

    public int getImageId()
    {
        return imageId;
    }
}
