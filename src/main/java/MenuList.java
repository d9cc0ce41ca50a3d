/*
 * Keeps a vertical, scrollable list of MenuElement rows drawn on the owner's GameScreen, or works
 * as a three-letter name entry form when a byte array is passed in. The visible rows run from
 * topIndex to bottomIndex, and selected marks one of the rows. The constructor derives fonts and a
 * first row limit from the display size. addItem recomputes that limit from the accumulated row
 * heights and then calls updateVisible, which resets the window and the selection. moveUp and
 * moveDown shift the selection and the window, handleKey forwards a key to a selectable row, and
 * paintItems draws the title, the rows, an animated cursor and the scroll arrows. In name entry
 * mode the same calls edit the three characters or move between them instead.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuList {

	protected MenuList parent;
	protected String title;
	/**
	 * -1 means no row is selected, and handleKey then ignores list keys.
	 */
	protected int selected;
	private Vector items;
	protected Micro owner;
	protected Font titleFont;
	protected Font itemFont;
	private Font smallFont;
	protected int margin;
	public int textX;
	protected int itemGap;
	private int textOffset;
	/**
	 * topIndex and bottomIndex are inclusive row indexes of the visible window; visibleCount caps
	 * how many rows fit and is held to at most 13.
	 */
	private int topIndex, bottomIndex, visibleCount, width, height;

	/**
	 * Cursor animation frame counter, cycling from 0 to 30; paintItems picks a cell of cursorImage
	 * from it.
	 */
	private int blinkTick;

	private boolean nameEntry;
	/**
	 * Which of the three name characters is being edited, kept in the range 0 to 2 by handleKey.
	 */
	private int letterIndex;
	/**
	 * The caller's array is stored by reference, so edits made here are seen by anyone else
	 * holding it and are returned by getChars.
	 */
	private byte[] nameChars = null;

	public MenuList(String title, Micro owner, MenuList parentMenu,
	                byte[] nameChars) {
		this.title = title;
		selected = -1;
		items = new Vector();
		this.owner = owner;

		parent = parentMenu;
		width = owner.display.getWidth();
		height = owner.display.getHeight();

		titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
		                         Font.SIZE_LARGE);
		smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
		                         Font.SIZE_SMALL);
		if (width >= 128)
			itemFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
			                        Font.SIZE_MEDIUM);
		else
			itemFont = smallFont;

		TextMetrics.setFont(smallFont);
		TextMetrics.setSize(width, height);

		margin = 1;
		if (width <= 100)
			textX = 6;
		else
			textX = 9;

		// Screens 100 pixels tall or less drop the title; the empty title is what later code tests
		// to decide whether to reserve title space.
		if (height <= 100)
			this.title = "";
		// Item text starts 7 pixels right of the cursor column.
		textOffset = textX + 7;

		itemGap = 2;
		blinkTick = 0;

		// For example, height 160, margin 1, title baseline 16, item baseline 14 and gap 2 give
		// (160 - 2 - 10 - 16) / 16 = 8 rows.
		if (!this.title.equals(""))
			visibleCount = (height - (margin << 1) - 10 - titleFont.
			                getBaselinePosition()) / (itemFont.
			                getBaselinePosition() + itemGap);
		else
			visibleCount = (height - (margin << 1) - 10) / (itemFont.
			                getBaselinePosition() + itemGap);

		// Check if menu is used for name entry
		if (nameChars != null) {
			nameEntry = true;
			letterIndex = 0;
			// Name entry uses a fixed left edge for its letters, replacing the width-based one.
			textX = 8;

			this.nameChars = nameChars;
		} else
			nameEntry = false;

		// Limit visible count
		if (visibleCount > 13)
			visibleCount = 13;

	}

	public void setItemGap(int gap) {
		itemGap = gap;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void updateVisible() {
		// In name entry mode only the edited letter is reset; the list state is left alone.
		if (nameEntry) {
			letterIndex = 0;
			return;
		}
		if (items != null) {
			// Selects the first selectable row among the first visibleCount rows, or row 0 if
			// there is none, with the window starting at the top.
			selected = 0;
			int i = 0;
			for (; i < items.size() && i < visibleCount; i++)
				if (((MenuElement) items.elementAt(i)).isSelectable()) {
					selected = i;
					break;
				}
			topIndex = 0;

			// bottomIndex is the last row or visibleCount - 1, whichever is smaller; for example
			// 20 rows with visibleCount 8 give 7, and an empty list gives -1.
			bottomIndex = items.size() - 1;
			if (bottomIndex > visibleCount - 1)
				bottomIndex = visibleCount - 1;
		}
	}

	public void selectLast() {
		// Searches backwards for a selectable row down to index 1; if none is found, the selection
		// stays on the last row.
		selected = items.size() - 1;
		for (int i = items.size() - 1; i > 0; i--)
			if (((MenuElement) items.elementAt(i)).isSelectable()) {
				selected = i;
				break;
			}
		// Scrolls so that the last visibleCount rows show, with the start clamped at 0.
		topIndex = items.size() - visibleCount;
		if (topIndex < 0)
			topIndex = 0;

		bottomIndex = items.size() - 1;
		if (bottomIndex > selected + visibleCount)
			bottomIndex = selected + visibleCount;
	}

	public void addItem(MenuElement item) {
		// Recomputes visibleCount by starting at 1 and counting each earlier row whose running
		// bottom stays within height - 2*margin - 10.
		int tempY = margin;
		visibleCount = 1;

		items.addElement(item);

		if (!title.equals(""))
			tempY = titleFont.getBaselinePosition() + 2;

		if (height < 100)
			tempY++;
		else
			tempY += 4;

		for (int i = 0; i < items.size() - 1; i++) {
			// Selectable rows take the item font's baseline height; other rows take the larger of
			// the text height and icon 5's height. Both add itemGap.
			if (((MenuElement) items.elementAt(i)).isSelectable())
				tempY += itemFont.getBaselinePosition() + itemGap;
			else
				tempY += (TextMetrics.getHeight() < GameScreen.iconHeights[5] ?
				          GameScreen.iconHeights[5] : TextMetrics.getHeight()) +
						   itemGap;
			if (tempY > height - (margin << 1) - 10)
				break;
			else
				visibleCount++;
		}
		if (visibleCount > 13)
			visibleCount = 13;
		// Every add resets the selection and the window to the top.
		updateVisible();

	}

	public void setParent(MenuList parent) {
		this.parent = parent;
	}

	public MenuList getParent() {
		return parent;
	}

	public int getSelected() {
		return selected;
	}

	public void selectIndex(int n) {
		// Starts from the top and steps the selection down to n, scrolling one row each time it
		// passes bottomIndex; n is expected to be a valid row index.
		updateVisible();
		while (selected < n) {
			selected++;
			if (selected > bottomIndex) {
				topIndex++;
				bottomIndex++;
			}
		}
	}

	public void handleKey(int keyCode) {
		MenuElement tempElement;
		int i;

		// Key 1 moves to the next letter, and on the third letter it reopens the parent menu
		// through owner.menu. Keys 2 and 3 move right and left, clamped to 0..2.
		if (nameEntry) {
			switch (keyCode) {
				case 1:
					if (letterIndex == 2) {
						owner.menu.open(parent, false);
						return;
					}
					letterIndex++;
					break;

				case 2:
					letterIndex++;
					if (letterIndex > 2)
						letterIndex = 2;
					break;
				case 3:
					letterIndex--;
					if (letterIndex < 0)
						letterIndex = 0;
					break;
			}
			return;
		} else {
			// The key goes to the first selectable row at or after selected, and only that row
			// acts on it.
			if (selected != -1)
				for (i = selected; i < items.size(); i++) {
					tempElement = (MenuElement) items.elementAt(i);
					if (tempElement != null && tempElement.isSelectable()) {
						tempElement.onAction(keyCode);
						return;
					}
				}
		}
	}

	protected void paintItems(Graphics g) {
		int tempY;
		if (nameEntry) {
			g.setColor(0, 0, 20);
			g.setFont(titleFont);
			tempY = 1;
			g.drawString("Enter Name", textX, tempY, g.TOP|g.LEFT);

			// The letters sit below the title, with four times the item gap between them.
			tempY += titleFont.getHeight() + (itemGap << 2);

			g.setFont(itemFont);
			for (int i = 0; i < 3; i++) {
				// Each letter gets a slot as wide as 'W' and is centred in it; a caret under a
				// slot marks letterIndex.
				g.drawChar((char)nameChars[i],
				           textX + i * itemFont.charWidth('W') + 1,
				           tempY, g.TOP|g.HCENTER);
				if (i == letterIndex)
					g.drawChar('^', textX + i * itemFont.charWidth('W') + 1,
					           tempY + itemFont.getHeight(), g.TOP|g.HCENTER);
			}
			return;
		}
		g.setColor(0, 0, 0);
		tempY = margin;

		if (!title.equals("")) {
			g.setFont(titleFont);
			g.drawString(title, textX, tempY, g.TOP|g.LEFT);
			tempY += titleFont.getBaselinePosition() + 2;
		}

		// Y is either at end of title, or margin, so draw if it indicates
		// up arrow
		if (topIndex > 0)
			owner.display.drawIcon(g, 2, textX - 3, tempY);

		if (height < 100)
			tempY++;
		else
			tempY += 4;

		g.setFont(itemFont);

		MenuElement tempElement;

		// Render visible items
		for (int i = topIndex; i < bottomIndex + 1; i++) {
			tempElement = (MenuElement) items.elementAt(i);
			g.setColor(0, 0, 0);
			tempElement.paintItem(g, tempY, textOffset);
			if (i == selected && tempElement.isSelectable()) {
				int cursorX, cursorY;
				// Centres the cursor vertically on half the row's baseline height, straddling the
				// text column's left edge.
				cursorX = textX - owner.display.cursorWidth / 2;
				cursorY = tempY + itemFont.getBaselinePosition() / 2 -
				          owner.display.cursorHeight / 2;
				// Clips to one cursor cell and offsets cursorImage so that column blinkTick%6, row
				// blinkTick/6 of the sheet falls in the clip; for example, tick 8 shows column 2,
				// row 1. The clip is then restored to the full screen.
				g.setClip(cursorX, cursorY, owner.display.cursorWidth,
				          owner.display.cursorHeight);
				g.drawImage(owner.display.cursorImage,
				            cursorX - owner.display.cursorWidth * (blinkTick % 6),
				            cursorY - owner.display.cursorHeight *
				            (blinkTick / 6), g.TOP|g.LEFT);
				g.setClip(0, 0, width, height);
				// The frame advances once each time the selected row is painted.
				blinkTick++;
				if (blinkTick > 30)
					blinkTick = 0;
			}
			// Y position of next item
			if (tempElement.isSelectable())
				tempY += itemFont.getBaselinePosition() + itemGap;
			else
				tempY += (TextMetrics.getHeight() < GameScreen.iconHeights[5] ?
				          GameScreen.iconHeights[5] : TextMetrics.getHeight()) +
						   itemGap;
		}

		// Should we draw down-arrow?
		if (items.size() > bottomIndex)
			if (bottomIndex != items.size() - 1)
			{
				if(GameScreen.iconHeights[3] + tempY > height)
					owner.display.drawIcon(g, 3, textX - 3,
										   height - GameScreen.iconHeights[3]);
				else
					owner.display.drawIcon(g, 3, textX - 3,
										   tempY - 2);
			}
	}

	public void moveDown() {
		// Down steps the letter backwards: from Z to A, then space, then back to Z.
		if (nameEntry) {
			// Special case for space->'Z'
			if (nameChars[letterIndex] == ' ') {
				nameChars[letterIndex] = 'Z';
				return;
			}
			// Normal case decrement and set space if below 'A'
			nameChars[letterIndex]--;
			if (nameChars[letterIndex] < 'A') {
				nameChars[letterIndex] = ' ';
				return;
			}
			return;
		} else {
			if (items.size() == 0)
				return;

			// Current item is not selectable: scroll down one line
			if (!((MenuElement) items.elementAt(selected)).isSelectable()) {
				if (bottomIndex < items.size() - 1) {
					bottomIndex++;
					selected = bottomIndex;
					topIndex++;
				}
				return;
			}
			selected++;
			// Moving past the last row wraps to the top through updateVisible.
			if (selected > items.size() - 1) {
				updateVisible();
				return;
			}
			int i = selected;
			boolean found = false;
			// Looks for a selectable row no further than one row below the window.
			for (; i <= bottomIndex + 1 && i < items.size(); i++)
				if (((MenuElement) items.elementAt(i)).isSelectable()) {
					found = true;
					break;
				}
			// If none is found, the window scrolls one row while more rows lie below; at the end
			// of the list the selection steps back instead.
			if (found)
				selected = i;
			else
				if (bottomIndex < items.size() - 1) {
					bottomIndex++;
					topIndex++;
				} else {
					selected--;
				}

			// Keep the selection within the visible range
			if (selected > bottomIndex) {
				topIndex++;
				bottomIndex++;
				if (bottomIndex > items.size() - 1)
					bottomIndex = items.size() - 1;
				selected = bottomIndex;
			}
		}
	}

	public void moveUp() {
		// Up steps the letter forwards: from A to Z, then space, then back to A.
		if (nameEntry) {
			// Special case for space->'A'
			if (nameChars[letterIndex] == ' ') {
				nameChars[letterIndex] = 'A';
				return;
			}
			// Normal case increment and set space if past 'Z'
			nameChars[letterIndex]++;
			if (nameChars[letterIndex] > 'Z') {
				nameChars[letterIndex] = ' ';
				return;
			}
			return;
		} else {
			if (items.size() == 0)
				return;

			selected--;
			// Moving above row 0 wraps to the end through selectLast.
			if (selected < 0) {
				selectLast();
				return;
			}
			boolean found = false;
			int i = selected;
			// Searches upward only as far as the top visible row.
			for (; i >= topIndex; i--)
				if (((MenuElement) items.elementAt(i)).isSelectable()) {
					found = true;
					break;
				}

			if (found) {
				selected = i;
				if (selected < topIndex) {
					topIndex--;
					if (topIndex < 0) {
						selected = 0;
						topIndex = 0;
					}
					if (items.size() > visibleCount - 1)
						bottomIndex--;
				}
			} else { // Nothing more available
				// If no selectable row lies above within the window, it scrolls up one row when
				// possible; otherwise it wraps to the end.
				if (topIndex > 0) {
					topIndex--;

					if (items.size() > visibleCount - 1)
						bottomIndex--;
				} else
					selectLast();
			}
		}
	}

	public void clear() {
		// Leaves visibleCount as it was; selected -1 makes handleKey ignore keys until addItem or
		// updateVisible resets it.
		items.setSize(0);
		topIndex = 0;
		bottomIndex = 0;
		selected = -1;
	}

	public String getText() {
		// Builds the name from the raw bytes using the platform default encoding.
		return new String(nameChars);
	}

	public byte[] getChars() {
		return nameChars;
	}
}
