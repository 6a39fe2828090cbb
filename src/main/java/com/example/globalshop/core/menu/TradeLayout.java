/*
 * Fixed coordinates and sizes for the player trade screen on a 320 by 240 area. The layout has an
 * input row, a content area on the left and a panel on the right, with the inventory placed at the
 * same positions as in ShopLayout.
 */
package com.example.globalshop.core.menu;

/** 玩家交易布局常量。 */
public final class TradeLayout {
    public static final int GUI_WIDTH = 320;
    public static final int GUI_HEIGHT = 240;
    public static final int TITLE_Y = 6;
    public static final int STATUS_RIGHT = 312;
    public static final int INPUT_X = 8, INPUT_Y = 24, INPUT_W = 244, INPUT_H = 16, INPUT_BUTTON_X = 256;
    public static final int INPUT_BUTTON_W = 56, INPUT_BUTTON_H = 16, SEPARATOR_Y = 44;
    public static final int CONTENT_X = 8, CONTENT_Y = 46, CONTENT_W = 304, ROW_H = 18, ROWS = 5;
    /**
     * Nine chat lines of 10 starting at CONTENT_Y 46 end at 136, above NAV_Y 140.
     */
    public static final int CHAT_LINE_H = 10, CHAT_LINES = 9, NAV_Y = 140, NAV_BUTTON_W = 20, NAV_BUTTON_H = 16;
    public static final int BALANCE_X = 8, BALANCE_Y = 214, BALANCE_MAX_W = 62;
    public static final int PANEL_X = 186, PANEL_Y = 46, PANEL_W = 126, PANEL_H = 110, CHAT_W = 172;
    /**
     * These values are derived from the panel: the offer slot sits at 190, 48, and its text starts
     * 22 further right at 212.
     */
    public static final int OFFER_SLOT_X = PANEL_X + 4, OFFER_SLOT_Y = PANEL_Y + 2, OFFER_TEXT_X = OFFER_SLOT_X + 22;
    public static final int OFFER_NAME_Y = PANEL_Y + 4, OFFER_ROLE_Y = PANEL_Y + 18, OFFER_PRICE_Y = PANEL_Y + 24;
    /**
     * PRICE_FIELD_W is 122, so the field spans 188 to 310.
     */
    public static final int PRICE_FIELD_X = PANEL_X + 2, PRICE_FIELD_Y = PANEL_Y + 36, PRICE_FIELD_W = PANEL_W - 4;
    public static final int PRICE_FIELD_H = 14, OFFER_BUTTON_X = PANEL_X + 2, OFFER_BUTTON_W = PANEL_W - 4;
    public static final int OFFER_BUTTON_H = 14, OFFER_BUTTON1_Y = PANEL_Y + 54, OFFER_BUTTON2_Y = PANEL_Y + 70;
    public static final int OFFER_STATUS_Y = PANEL_Y + 88, TEXT_H = 8;
    public static final int CELL = 18, INVENTORY_X = 79, INVENTORY_Y = 160, HOTBAR_Y = 218;
    private TradeLayout() {}
}
