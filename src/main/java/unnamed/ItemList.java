/*
 * Draws a scrollable, single-selection list of text rows, each with an optional small icon, inside
 * a width-by-height area using the colours of the current ScreenTheme. setItems measures the rows,
 * sizes the list box, works out the scroll thumb and centres the box; setX and setY can then place
 * it. scrollUp and scrollDown move the selection and wrap at either end, and paint draws the
 * visible rows plus a scroll bar when not all rows fit. Selection, first visible row and thumb
 * position are shared state that the scroll methods update and paint reads.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemList
{
	private String[] items;

	private int width;

	private int height;

	/**
	 * Rows that fit in the height, from setItems; the upper bound for visibleCount.
	 */
	private int visibleRows;

	private int maxHeight;

	private int listWidth;

	private int listHeight;

	/**
	 * Rows actually drawn: the smaller of visibleRows and the item count, set by computeHeight.
	 */
	private int visibleCount;

	private int top;

	private int left;

	private int firstIndex;

	/**
	 * Screen y of the highlight bar, one rowHeight per visible row below top.
	 */
	private int selectedY;

	private int selectedIndex;

	private int thumbY;

	private int thumbHeight;

	private int minThumbHeight;

	private int scrollBarWidth;

	/**
	 * Thumb offset kept as a double so fractional scrollStep values add up without rounding loss.
	 */
	private double scrollAccum;

	private double scrollStep;

	private Font font;

	private int rowHeight;

	private Image[] images;

	private ScreenTheme theme;

	public ItemList(final String[] items, final Image[] images, final int width, final int height) {
		this.images = null;
		this.theme = null;
		this.minThumbHeight = 15;
		this.scrollBarWidth = 6;

		this.theme = DisplayManager.getTheme();
		this.width = width;
		this.height = height;

		// rowHeight and every row position follow from this font's height.
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		this.rowHeight = this.font.getHeight();

		// Passing null leaves items unset, so paint draws nothing until setItems gets an array.
		this.setItems(null, null);
	}

	/**
	 * Only stores the size; the layout follows it the next time setItems runs.
	 */
	public final void setSize(final int width, final int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Also sets visibleCount as a side effect. Example: 5 items with rowHeight 20 and visibleRows
	 * 11 give height 100 and visibleCount 5.
	 */
	public final int computeHeight() {
		int listHeight = 0;

		if (this.items != null) {
			final int length = this.items.length;

			listHeight = length * this.rowHeight;

			if (listHeight > this.maxHeight) {
				listHeight = this.maxHeight;
			}

			if (length >= this.visibleRows) {
				this.visibleCount = this.visibleRows;
			} else {
				this.visibleCount = length;
			}
		}

		return listHeight;
	}

	final void paint(final Graphics graphics) {
		if (this.items == null) {
			return;
		}

		final int length = this.items.length;
		final int rowHeight = this.rowHeight;

		if (length < 0) {
			return;
		}

		graphics.setFont(this.font);

		this.theme.fillGradient(graphics, this.left, this.top, this.listWidth, this.listHeight - 1, false, ScreenTheme.colorBackgroundStart, ScreenTheme.colorBackgroundEnd);
		graphics.setColor(this.theme.colorText);
		graphics.drawRect(this.left - 1, this.top - 1, this.listWidth, this.listHeight + 1);

		if (length > 0) {
			// With a scroll bar shown, the highlight stops short of it by scrollBarWidth.
			if (length > this.visibleCount) {
				this.theme.fillGradient(graphics, this.left, this.selectedY, this.listWidth - this.scrollBarWidth, rowHeight - 1, true, this.theme.colorListSelectionStart, this.theme.colorListSelectionEnd);
				graphics.setColor(this.theme.colorListSelectionBorder);
				graphics.drawRect(this.left, this.selectedY, this.listWidth - this.scrollBarWidth, rowHeight - 1);
			} else {
				this.theme.fillGradient(graphics, this.left, this.selectedY, this.listWidth - 2, rowHeight - 1, true, this.theme.colorListSelectionStart, this.theme.colorListSelectionEnd);
				graphics.setColor(this.theme.colorListSelectionBorder);
				graphics.drawRect(this.left, this.selectedY, this.listWidth - 2, rowHeight - 1);
			}
		}

		int n = this.top;

		int count = 0;
		int drawX = 2;

		for (int i = this.firstIndex; i < length; ++i) {
			graphics.setColor(this.theme.colorListText);

			if (i == this.selectedIndex) {
				graphics.setColor(this.theme.colorListSelectedText);
			}

			// Icons up to 30 pixels wide and rowHeight + 5 tall are drawn and shift the text right
			// by their width + 4; larger ones are skipped, matching the width measured in
			// setItems.
			if (this.images[i] != null) {
				final int width = this.images[i].getWidth();
				final int height = this.images[i].getHeight();

				if (width <= 30 && height <= rowHeight + 5) {
					TextDraw.drawImage(graphics, this.images[i], this.left + 2, n + rowHeight / 2, Graphics.LEFT | Graphics.VCENTER);

					drawX = width + 2 + 2;
				}
			}

			TextDraw.drawText(graphics, this.items[i], this.left + drawX, n + 1, 0);

			n += rowHeight;

			++count;

			drawX = 2;

			if (count == this.visibleCount) {
				break;
			}
		}

		if (this.items != null) {
			final int length2 = this.items.length;

			if (length2 > this.visibleCount) {
				// Pins the thumb to the top or bottom of the track when the first or last item is
				// selected, whatever scrollAccum holds.
				if (this.selectedIndex == 0) {
					this.thumbY = this.top;
				}

				if (this.selectedIndex == length2 - 1) {
					this.thumbY = this.listHeight - this.thumbHeight - 1 + this.top;
				}

				this.theme.fillGradient(graphics, this.left + this.listWidth - this.scrollBarWidth, this.top + 1, this.scrollBarWidth - 1, this.listHeight - 2, false, this.theme.colorScrollTrackStart, this.theme.colorScrollTrackEnd);
				this.theme.fillGradient(graphics, this.left + this.listWidth - this.scrollBarWidth + 1, this.thumbY + 1, this.scrollBarWidth - 2, this.thumbHeight - 2, false, this.theme.colorScrollThumbStart, this.theme.colorScrollThumbEnd);

				graphics.setColor(this.theme.colorScrollThumbBorder);
				graphics.drawRect(this.left + this.listWidth - this.scrollBarWidth, this.thumbY + 1, this.scrollBarWidth - 1, this.thumbHeight - 2);
			}
		}
	}

	public final void scrollDown() {
		if (this.items != null) {
			final int length = this.items.length;

			if (length > 1) {
				// Past the last item the selection wraps to the first, and the window, thumb and
				// accumulator reset.
				if (this.selectedIndex == length - 1) {
					this.selectedY = this.top;
					this.thumbY = this.top;
					this.scrollAccum = 0.0;
					this.selectedIndex = 0;
					this.firstIndex = 0;
				} else if (this.selectedIndex >= this.visibleCount - 1 && this.selectedY == this.top + (this.visibleCount - 1) * this.rowHeight) {
					++this.firstIndex;
					++this.selectedIndex;
					this.scrollAccum += this.scrollStep;
					this.thumbY = (int)this.scrollAccum + this.top;
				} else {
					this.selectedY += this.rowHeight;
					++this.selectedIndex;
				}
			}
		}
	}

	public final void scrollUp() {
		if (this.items != null) {
			final int length = this.items.length;

			if (length > 1) {
				// Wraps to the last item, showing the final visibleCount items with the highlight
				// on the bottom row.
				if (this.selectedIndex == 0) {
					this.selectedIndex = length - 1;
					this.selectedY = this.top + (this.visibleCount - 1) * this.rowHeight;
					this.thumbY = this.listHeight - this.thumbHeight;
					this.scrollAccum = this.thumbY;
					this.firstIndex = length - this.visibleCount;
				} else if (this.selectedY == this.top) {
					--this.selectedIndex;
					--this.firstIndex;
					this.scrollAccum -= this.scrollStep;
					this.thumbY = (int)this.scrollAccum + this.top;
				} else {
					--this.selectedIndex;
					this.selectedY -= this.rowHeight;
				}
			}
		}
	}

	public final void setItems(final String[] items, final Image[] images) {
		if (items == null) {
			return;
		}

		this.items = items;

		// Images are used only if there is one per item; otherwise a non-empty list gets an
		// all-null array, so every row is text only.
		if (images != null && images.length == this.items.length) {
			this.images = images;

		} else if (this.items != null) {
			final int length2 = this.items.length;

			if (length2 > 0) {
				this.images = new Image[length2];
				for (int i = 0; i < length2; ++i) {
					this.images[i] = null;
				}
			}
		}

		// Example: height 320 and rowHeight 20 give 290 / 20 - 3 = 11 rows and maxHeight 220.
		this.visibleRows = (this.height - 30) / this.rowHeight - 3;
		this.maxHeight = this.visibleRows * this.rowHeight;

		int maxWidth = 0;

		if (this.items != null) {
			for (int j = 0; j < this.items.length; ++j) {
				int stringWidth = this.font.stringWidth(this.items[j]);

				if (this.images[j] != null) {
					final int width = this.images[j].getWidth();
					final int height = this.images[j].getHeight();

					if (width <= 30 && height <= this.rowHeight + 5) {
						stringWidth = stringWidth + width + 4;
					}
				}

				if (stringWidth > maxWidth) {
					maxWidth = stringWidth;
				}
			}
		}

		// Adds a 30-pixel margin to the widest row, then caps the box at width - 1.
		if (maxWidth > 0) {
			maxWidth += 30;
		}

		if (maxWidth > this.width) {
			maxWidth = this.width - 1;
		}

		this.listWidth = maxWidth;
		this.listHeight = this.computeHeight();

		this.selectedY = this.top;
		this.thumbY = this.top;
		this.selectedIndex = 0;
		this.firstIndex = 0;
		this.scrollAccum = 0.0;

		final int length3 = this.items.length;
		if (length3 > 0) {
			// Thumb length shrinks by one rowHeight per hidden item. Example: listHeight 220,
			// rowHeight 20, 20 items and 11 visible give 220 - 180 = 40, so the thumb moves 20 per
			// row; with 30 items the result is negative, the thumb is held at 15 and the step is
			// (220 - 15) / 20 = 10.25.
			this.thumbHeight = this.listHeight - this.rowHeight * (length3 - this.visibleCount);

			if (this.thumbHeight <= this.minThumbHeight) {
				this.thumbHeight = this.minThumbHeight;
				this.scrollStep = (this.listHeight - this.thumbHeight) / (double)(length3 - this.visibleCount + 1);

			} else {
				this.scrollStep = this.rowHeight;
			}
		}

		this.setX(-1000);
		this.setY(-1000);
	}

	public final void setY(final int n) {
		final int listHeight = this.listHeight;

		// -5000 puts the box at the bottom, -4000 at the top and -1000 centres it; any other value
		// is the y itself.
		switch (n) {
			case -5000 : {
				this.top = this.height - listHeight;
				break;
			}

			case -4000: {
				this.top = 0;
				break;
			}

			case -1000 : {
				this.top = (this.height - listHeight) / 2;
				break;
			}

			default : {
				this.top = n;
				break;
			}
		}

		// The highlight and thumb go back to top, while selectedIndex and firstIndex are left as
		// they are.
		this.selectedY = this.top;
		this.thumbY = this.top;
	}

	public final void setX(final int n) {
		// -3000 aligns right, -2000 left and -1000 centres; other values are the x itself.
		switch (n) {
			case -3000: {
				this.left = this.width - this.listWidth;
				break;
			}

			case -2000: {
				this.left = 0;
				break;
			}

			case -1000 : {
				this.left = (this.width - this.listWidth) / 2;
				break;
			}

			default : {
				this.left = n;
				break;
			}
		}
	}

	public final int getSelectedIndex() {
		return this.selectedIndex;
	}

	public final String getItem(final int n) {
		// Out-of-range indexes give null rather than an exception.
		if (n < 0 || n >= this.items.length) {
			return null;
		}

		return this.items[n];
	}
}
