/*
 * Horizontal progress-bar widget. paintItem draws a caption through an internal StringItem, then a
 * bar filled in proportion to value over maximum, with the percentage written on it. setValue and
 * keyPressed keep value within 0..maximum. The bar's size is computed on the first paint and kept
 * in fields.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GaugeItem extends Widget {
	
	private int value;
	private int maximum;
	/**
	 * Zero means not yet computed, and paintItem fills in both bar dimensions on demand.
	 */
	private int barWidth = 0;
	private int barHeight = 0;
	private StringItem label = new StringItem("");
	private boolean interactive = true;
	private boolean showPercent = true;
	private ScreenTheme theme = null;

	public GaugeItem(final String caption, final boolean interactive,
					 final int maxValue, final int initialValue) {
		super(caption);
		// The gauge is always non-interactive and starts at 0, so keyPressed changes nothing and the
		// percentage is drawn.
		this.interactive = false;
		this.maximum = maxValue;
		setValue(0);
		this.label.setFont(super.getBoldFont());
		this.theme = DisplayManager.getTheme();
	}

	final String getTypeName() {
		return "Gauge";
	}

	final int getExtraHeight() {
		return 2;
	}

	final int paintItem(Graphics gc, int x, int y, int width, int height, boolean selected) {
		if (barWidth > width || barWidth <= 0) {
			// Also recomputed whenever the area given is narrower than the stored width.
			barWidth = x + width - 7;
		}
		if (barHeight <= 0) {
			barHeight = super.getBoldFont().getHeight();
		}
		double scale = barWidth / ((double) maximum);
		// With barWidth 100 and maximum 3, a value of 2 gives floor(66.67) = 66 pixels.
		int targetWidth = (int) Math.floor(value * scale);
		int stub = 0;
		label.setText(super.getTitle());
		label.setSpacing(super.getSpacing());
		label.textColor = ScreenTheme.colorItemLabel;
		int labelHeight = this.label.paintItem(gc, x + 1, y + 2, width, height, selected);
		if (labelHeight == 0) {
			stub = 2;
		}
		int calculatedHeight = labelHeight + barHeight;
		int verticalOffset = y + labelHeight + 2;
		if (labelHeight == 0) {
			calculatedHeight += 4;
		}
		// Full and empty values bypass the scaling, so rounding never leaves a gap at 100%.
		if (value == maximum) {
			targetWidth = barWidth;
		}
		if (value == 0) {
			targetWidth = 0;
		}
		gc.setColor(theme.colorGaugeBackground);
		TextDraw.fillRect(gc, x + 3, verticalOffset, barWidth, barHeight);
		theme.fillGradient(gc, x + 3, verticalOffset, 
			targetWidth, barHeight, true, theme.colorGaugeFillStart, theme.colorGaugeFillEnd);
		if (!interactive && showPercent) {
			gc.setFont(super.getBoldFont());
			// This integer percent needs a non-zero maximum. A value of 2 out of 3 shows 66%.
			int percent = (value * 100) / maximum;
			gc.setColor(theme.colorGaugeText);
			
			
			TextDraw.drawString(gc, percent + "%", x + 3 + barWidth / 2,
					verticalOffset + (barHeight - super.getBoldFont().getHeight()) / 2 + 1,
					Graphics.HCENTER | Graphics.TOP);
		    
		}
		gc.setColor(theme.colorGaugeBorder);
		gc.drawRect(x + 3, verticalOffset, barWidth, barHeight);
		if (selected && interactive) {
			// Only the local height changes, for the two selection frames. The returned height
			// excludes them.
			height = calculatedHeight + 5 + stub;
			gc.setColor(theme.colorText);
			gc.drawRect(x, y, width - 1, height);
			gc.drawRect(x + 1, y + 1, width - 3, height - 2);
		}
		return calculatedHeight;
	}

	/**
	 * Fire decrements and star increments, clamped to 0..maximum. The numeric codes count only
	 * when isDigitNavigation() is true.
	 */
	final void keyPressed(final int dir) {
		if (interactive) {
			// Left, or 4 when digit navigation is on, lowers the value by one. Right, or 6, raises
			// it.
			if (dir == DisplayManager.keyCodeLeft || DisplayManager.isDigitNavigation() && dir == Canvas.KEY_NUM4) {
				if (value > 0) { value--; }
			}
			if (dir == DisplayManager.keyCodeRight || DisplayManager.isDigitNavigation() && dir == Canvas.KEY_NUM6) {
				if (value < maximum) { value++; }
			}
		}
	}
	
	public final void setValue(final int value) {
		// Out-of-range values are ignored and leave the current value unchanged.
		if (value >= 0 && value <= maximum) {
			this.value = value;
		}
	}

}
