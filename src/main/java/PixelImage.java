/*
 * Holds an image as 16-bit pixels, one short each in row order with width as the row stride,
 * either copied from a loaded image resource or left blank, and draws them through Nokia
 * DirectGraphics.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class PixelImage
{
     
    short pixels[];
    int width;
    
    //loads the pixels of an image resource
    PixelImage(String resource)        
    {
        Image img = null;
        
        try 
        {            
            img = Image.createImage(resource);            
        } 
        
        catch (Exception ee)
        {
        
        }
        
        // The resource is redrawn into a DirectUtils image so its pixels can be read back through
        // DirectGraphics.
        Image img2 = DirectUtils.createImage(img.getWidth(),img.getHeight(),0);
        Graphics tg = img2.getGraphics();
        tg.drawImage(img,0,0,0);
        DirectGraphics dg = DirectUtils.getDirectGraphics(tg);
        
        this.pixels = new short[img.getWidth()*img.getHeight()];
        this.width = img.getWidth();
        dg.getPixels(pixels,0,this.width,0,0,img.getWidth(),img.getHeight(),DCOLOR_FORMAT);                    
    }
    
    //creates empty image
    PixelImage(int w,int h)
    {
        this.pixels = new short[w*h];
        this.width = w;
    }
    
    void draw(int x, int y, int w, int h, DirectGraphics dg)
    {
        // Rows are read from index 0 with width as scan length, so the top-left w by h block is
        // drawn, with transparency on.
        dg.drawPixels(this.pixels,true,0,this.width,x,y,w,h,0,DCOLOR_FORMAT);
    }
    
    void draw(int x, int y, int w, int h, Graphics g)
    {
        DirectUtils.getDirectGraphics(g).drawPixels(this.pixels,true,0,this.width,x,y,w,h,0,DCOLOR_FORMAT);
    }
    
    /**
     * Same format for reading and drawing, so stored shorts keep one encoding.
     */
    static final int DCOLOR_FORMAT = 4444;
}
