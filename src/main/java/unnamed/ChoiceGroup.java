package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A group of selectable string elements with optional images, drawn
 * either as a list or as a drop-down box.
 */
public final class ChoiceGroup extends Widget {

    /** Single selection, drawn as radio buttons. */
    private final static int EXCLUSIVE = 1;

    /** Any number of elements may be selected, drawn as checkboxes. */
    private final static int CHECKBOX = 2;

    /** Drop-down box that opens a list screen. */
    private final static int MENU = 3;

    /** Drop-down box with single selection that opens a list screen. */
    private final static int POPUP = 4;
    
    private int choiceType;
    private int scrollY, focusIndex;
    private int selectedIndex = 0;
    private int rowHeight;
    private int count;				// number of items
    private boolean[] selected;
    private int fontHeight = 0;
    private ScreenTheme theme = null;
    private StringItem titleItem;
    private String[] items;
    private Image[] images;
    private ChoiceListScreen popup;
    
    /**
     * @param label the label of the choice
     * @param choiceType the type of the choice
     * @param stringElements the items of the choice, or null for an empty list
     * @param imageElements the images of the items, or null for no images
     */
    public ChoiceGroup(String label, int choiceType, String[] stringElements, Image[] imageElements)
    {
    	super(label);
    	this.choiceType = choiceType;
    	// Each row is the font height plus 3 pixels of padding.
    	this.rowHeight = (super.getFont().getHeight()+3);
    	titleItem = new StringItem(label);

        if (stringElements == null)
        {
            count = 0;
            // With no items, createSelection returns null, so code that indexes selected must
            // first check count.
            selected = createSelection(false);
            clearImages();
        } else
        {
            count = stringElements.length;
        }
        items = stringElements;
        // The image array must have one slot per item. Otherwise it is replaced by an all-null
        // array.
        if (imageElements == null || imageElements.length!=count) {
            clearImages();
        } else {
        	images = imageElements;
        }

        // Clears the selection. For EXCLUSIVE and POPUP with items, element 0 is then selected.
        setSelectedFlags(null);

        scrollY = 0;
        focusIndex = 0;
        theme = DisplayManager.getTheme();
        fontHeight = super.getBoldFont().getHeight();
    }

    private boolean[] createSelection(boolean selection) {
        int n = count;
        if (n > 0) {
            boolean[] sel = new boolean[n];
            for (int i = 0; i < n; i++) {
                sel[i] = selection;
            }
            return sel;
        }
        return null;
    }

    private void clearImages() {
        int n = count;
        if (n > 0) {
            images = new Image[n];
            for (int i = 0; i < n; i++) {
                images[i] = null;
            }
        }
    }
    
    /**
     * @param width width of box to fit the text
     */
    private static String truncate(String s, Font f, int width) {
    	// Text that fits is returned unchanged. The measured buffer starts with "..." so its width
    	// counts the ellipsis, and 10 pixels are kept spare. At the limit it is rebuilt as the
    	// first i characters followed by "...".
    	if (f.stringWidth(s) > width) {
    		StringBuffer b = new StringBuffer();
    		char[] ch = s.toCharArray();
    		b.append("...");
    		for (int i=0; i<s.length(); i++) {
    			if (f.stringWidth(b.toString()) < width - 10) {
    				b.append(ch[i]);
    			} else {
    				b.delete(0, b.length());
    				b.append(ch, 0, i).append("...");
    				break;
    			}
    		}
    		return b.toString();
    	}
    	return s;
    }

    /**
     * Sets the selected state of the element at <code>elementNum</code>
     * and makes it the selected index. Invalid indices are ignored.
     *
     * @param elementNum the number of the element within the ChoiceGroup
     * @param selected the new state of the element
     */
    public final void setSelected(int elementNum, boolean selected)
    {
	int n = count;
        // validate the index
        if (elementNum < 0 || elementNum >= n)
            return;

        // MENU changes no flag here, only selectedIndex.
        switch(choiceType)
        {
            case CHECKBOX:
                this.selected[elementNum] = selected;
            break;

            case EXCLUSIVE:
                // only one element can be checked
                for(int i = 0; i < n; i++) {
                    this.selected[i] = false;
                }
                this.selected[elementNum] = selected;
            break;

            case POPUP:
                // only one element can be checked
                for(int i = 0; i < n; i++) {
                    this.selected[i] = false;
                }
                this.selected[elementNum] = selected;
            break;
        }
        // Set even when the flag is cleared, so selectedIndex need not point at a checked element.
        selectedIndex = elementNum;
    }

    final int paintItem(Graphics g, int x, int y, int w, int h, boolean focused)
	{
		int dtop = 2, dbottom = 0, rheight = rowHeight, height = 0;

		titleItem.textColor = ScreenTheme.colorItemLabel;
		height = titleItem.paintItem(g, x+1, y+2, w, h, focused);
		int titleHeight = height;
		// Without a title, 2 extra pixels go above and below the rows.
		if (height == 0) {
			dtop += 2;
			dbottom += 2;
		}
		
		// POPUP reserves one row for its box. Every other type reserves one row per item.
		if (choiceType == POPUP) height += rheight;
		else height += (count * rheight);
		
		if (choiceType == MENU || choiceType == POPUP) {
			// drop-down box showing the selected element
			int bx = x+3, by = y+titleHeight+dtop;
			int bw = bx + w -7 -3;

			g.setColor(theme.colorPopupFill);
			g.fillRect(bx, by, bw, fontHeight);
			g.setColor(theme.colorPopupBorder);
			g.drawRect(bx, by, bw, fontHeight);
                        
			// The last 20 pixels of the box form the arrow button. The text width below subtracts
			// them.
			bw = bx+bw - 20;
			// arrow button
			g.drawLine(bw, by, bw, by+fontHeight);
			g.fillTriangle(bw+5, by+3, bw+15, by+3, bw+10, by+fontHeight-3);
			g.setFont(super.getFont());
			g.setColor(theme.colorPopupText);
			TextDraw.drawText(g, truncate(count > 0 ? items[selectedIndex] : "", super.getFont(), w-8-20), x+5, y+titleHeight+dtop+1, 0);
		} else {
    		if (count > 0) {
    			// scrollY moves by one row with each focus step, so this highlight sits on the
    			// focused row.
    			theme.fillGradient(g, x, scrollY+y+titleHeight+dtop, w-1, rheight, true, 
							 	   theme.colorChoiceFocusStart, theme.colorChoiceFocusEnd);
    		}
			// Icons 0 and 1 are the unchecked and checked checkbox. Icons 2 and 3 are the same for
			// the radio button.
			Image[] icons = DisplayManager.getIcons();
    		int dx = 3;
    		int dy = y+titleHeight+dtop;
    		for (int i=0; i<count; i++) {
    			Image image = images[i];
    			boolean checked = selected[i];
    			int ty = dy+(rheight/2);
				if (choiceType==EXCLUSIVE) { //radiobox
					if (icons!=null) {
						int imgW = icons[2].getWidth(), imgH = icons[2].getHeight();
						// Icons taller than a row are skipped and do not shift the text.
						if (imgH <= rheight) {
							if (checked) TextDraw.drawImage(g, icons[3], dx, ty, Graphics.LEFT|Graphics.VCENTER);
							else TextDraw.drawImage(g, icons[2], dx, ty, Graphics.LEFT|Graphics.VCENTER);
							dx += (imgW+2);
						}
					}
				} else if (choiceType==CHECKBOX) { //checkbox
					if (icons!=null) {
						int imgW = icons[0].getWidth(), imgH = icons[0].getHeight();
						if (imgH <= rheight) {
							if (checked) TextDraw.drawImage(g, icons[1], dx, ty, Graphics.LEFT|Graphics.VCENTER);
							else TextDraw.drawImage(g, icons[0], dx, ty, Graphics.LEFT|Graphics.VCENTER);
							dx += (imgW+2);
						}
					}
				}
				if (image != null) {
					int imgW = image.getWidth(), imgH = image.getHeight();
					if (imgH <= rheight) {
						TextDraw.drawImage(g, image, dx, ty, Graphics.LEFT|Graphics.VCENTER);
						dx += (imgW+2);
					}
				}
				g.setColor(theme.colorChoiceText);
				if (i==focusIndex) g.setColor(theme.colorChoiceFocusedText);
				TextDraw.drawText(g, truncate(items[i], super.getFont(), w-dx), dx, dy+2, 0);
				dy += rheight;
				// Each row starts again at the left margin.
				dx = 3;
			}
		}
		if (focused) {
			g.setColor(theme.colorText);
			g.drawRect(x, y, w-1, height+5+dbottom);
			g.drawRect(x+1, y+1, w-3, height-2+5+dbottom);
		}

		return height;
	}

    final void keyPressed(int key) {
    	if (key==DisplayManager.keyCodeDown || (DisplayManager.isDigitNavigation() && key==Canvas.KEY_NUM8)) {
    		// Focus stays within the items, and scrollY follows it one row at a time.
    		if (count>1 && focusIndex!=count-1) {
				focusIndex++;
				scrollY += rowHeight;
    		}
    	}
    	if (key==DisplayManager.keyCodeUp || (DisplayManager.isDigitNavigation() && key==Canvas.KEY_NUM2)) {
    		if (count>1 && focusIndex!=0) {
				focusIndex--;
				scrollY -= rowHeight;
    		}
    	}

		if (key == DisplayManager.keyCodeFire || (DisplayManager.isDigitNavigation() && key==Canvas.KEY_NUM5)) {
			switch(choiceType) {
				case EXCLUSIVE: 
					setSelected(focusIndex, true);
					return;
				case CHECKBOX:
					// For CHECKBOX, getSelectedIndex returns the focused element, so this toggles
					// the focused row.
					if (isSelected(getSelectedIndex()))
						setSelected(getSelectedIndex(), false);
					else
						setSelected(getSelectedIndex(), true);
					return;
				default:
					// The list screen is built once and then reused.
					if (popup == null) {
						popup = new ChoiceListScreen(this, this, super.getTitle(), items, images);
					}
					DisplayManager.display.setCurrent(popup);
					break;
			}
		}
    }
    
    /**
     * Assigns the states of the Choice elements from <code>flags</code>.
     * If <code>flags</code> is null or its length differs from the size,
     * the selection is cleared.
     *
     * @param flags array of boolean values representing states of the
     * Choice's elements
     */
    public final void setSelectedFlags(boolean[] flags)
    {
    	int n = 0;
    	// A null array or one of the wrong length is not used. The selection is reset instead.
    	if (flags == null || flags.length != count) {
    		selected = createSelection(false);
    		if (choiceType == EXCLUSIVE || choiceType == POPUP) setSelected(0, true);
    		return;
    	}
    	if (choiceType == MENU) {
    		selected = createSelection(false);
    	}
        if(choiceType != EXCLUSIVE && choiceType != POPUP)
        {
            // The caller's array is stored, not copied, so changes on either side are shared.
            selected = flags;
            for(int i = 0; i < count; i++) {
                setSelected(i, flags[i]);
            }
        } else {
            for(int i = 0; i < count; i++) {
                if(flags[i]) {
                    n++;
                    selectedIndex = i;
                }
            }
            // Only exactly one true flag is accepted. Zero or several fall back to element 0.
            if(n != 0 && n <= 1) {
                selected = flags;
            } else {
                // Set element 0 to be selected
                setSelected(0, true);
            }
        }
    }

    /**
     * Copies the current selection state of the Choice into
     * <code>flags[]</code>.
     *
     * @param flags array where the states will be placed
     * @return number of selected elements in the Choice
     */
    public final int getSelectedFlags(boolean[] flags)
    {
    	int count = 0;
        // flags must hold at least as many entries as the selection.
        for(int i = 0; i < this.count; i++) {
            flags[i] = selected[i];
            if (selected[i]) count++;
        }
        return count;
    }

    /**
     * Gets the selected index for single-selection types, otherwise the
     * index of the focused element.
     *
     * @return the index, or -1 if the group is empty
     */
    public final int getSelectedIndex()
    {
        if(count > 0)
        {
            if((choiceType == EXCLUSIVE) || (choiceType == POPUP))
            	return selectedIndex;
            else
        	return focusIndex;
        } else {
            return -1;
        }
    }

    /**
     * Gets the String part of the element referenced by
     * <code>elementNum</code>
     *
     * @param elementNum the number of the element whose string part is to be
     * returned
     *
     * @return the string of the element, or null if the index is invalid
     */
    public final String getItem(int elementNum)
    {
	if (elementNum >= 0 && elementNum < count) {
        	return items[elementNum];
	} else {
		return null;
	}
    }

    /**
     * Returns the number of elements in the ChoiceGroup.
     *
     * @return the number of elements in the ChoiceGroup.
     */
    public final int size()
    {
        return count;
    }
    
    /**
     * Gets the Choice type for the ChoiceGroup.
     *
     * @return the Choice type
     */
    public final int getChoiceType()
    {
        return choiceType;
    }

    /**
     * Gets the selected state of the element specified by
     * <code>elementNum</code>.
     *
     * @param elementNum the number of the element within the ChoiceGroup to
     * be considered.
     * @return the selected state of the element, or false if the index is invalid
     */
    public final boolean isSelected(int elementNum)
    {
	if (elementNum < 0 || elementNum >= count) {
		return false;
	}
        return selected[elementNum];
    }

    public final String getTypeName()
    {
    	return "ChoiceGroup";
    }

    final int getExtraHeight()
	{
		return 1;
	}

}
