/*
 * Draws decimal numbers from a strip image of digit cells by clipping to one cell and shifting the
 * image so cell n%10 shows there, moving right to left from the last of col cells.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class DigitStrip {
    Image image;
    int cellWidth;
    int cellHeight;

    public DigitStrip(Image image, int cellW, int cellH) {
        this.image = image;
        this.cellWidth = cellW;
        this.cellHeight = cellH;
    }

    /**
     * Stops once the remaining digits are 0: 7 in 3 cells draws one digit.
     */
    final void drawRight(Graphics g, int x, int y, int col, int n) {
        --col;
        int pos = x + col * cellWidth;

        do {
            g.setClip(pos, y, cellWidth, cellHeight);
            g.drawImage(image, pos - cellWidth * (n % 10), y, 20);
            pos -= cellWidth;
        } while ((n /= 10) != 0 && --col >= 0);
    }

    /**
     * Always fills col cells, 1 pixel apart: 7 in 3 cells draws 007.
     */
    final void drawSpaced(Graphics g, int x, int y, int col, int n) {
        int step = cellWidth + 1;
        --col;
        int pos = x + col * step;

        do {
            g.setClip(pos, y, cellWidth, cellHeight);
            g.drawImage(image, pos - cellWidth * (n % 10), y, 20);
            pos -= step;
            n /= 10;
        } while (--col >= 0);
    }
}
