// Stand-in for the game SDK's entity.SDKTheme: the resource ids (colours, drawables) and the font
// the SDK's own screens are drawn with, given by the app through ClientCallback.sdkTheme() and
// built with its Builder. The stand-in screens (ui.SdkScreenActivity) read it by role name.
package com.selrivio.sdk.entity;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class SDKTheme {
    private final Map<String, Integer> resources;
    private final Typeface typeface;

    private SDKTheme(Builder b) {
        resources = new HashMap<>(b.resources);
        typeface = b.typeface;
    }

    /** The resource id given for a role (the Builder method's name), or 0 when none was given. */
    public int resource(String role) {
        Integer id = resources.get(role);
        return id == null ? 0 : id;
    }

    public Typeface getFontTypeface() {
        return typeface;
    }

    public static class Builder {
        private final Map<String, Integer> resources = new HashMap<>();
        private Typeface typeface;

        private Builder set(String role, int resId) {
            resources.put(role, resId);
            return this;
        }

        public Builder fontTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Builder screenBG(int resId) { return set("screenBG", resId); }
        public Builder iconBGColor(int resId) { return set("iconBGColor", resId); }
        public Builder tabSelectedBG(int resId) { return set("tabSelectedBG", resId); }
        public Builder tabDisabledBG(int resId) { return set("tabDisabledBG", resId); }
        public Builder tabSelectedTextColor(int resId) { return set("tabSelectedTextColor", resId); }
        public Builder tabDisabledTextColor(int resId) { return set("tabDisabledTextColor", resId); }
        public Builder toolbarTitlePrimaryColor(int resId) { return set("toolbarTitlePrimaryColor", resId); }
        public Builder toolbarTitleSecondaryColor(int resId) { return set("toolbarTitleSecondaryColor", resId); }
        public Builder toolbarBG(int resId) { return set("toolbarBG", resId); }
        public Builder toolbarBGSmall(int resId) { return set("toolbarBGSmall", resId); }
        public Builder listContainerBG(int resId) { return set("listContainerBG", resId); }
        public Builder listContainerNoteTextColor(int resId) { return set("listContainerNoteTextColor", resId); }
        public Builder containerListItemBG(int resId) { return set("containerListItemBG", resId); }
        public Builder containerListItemPrimaryTextColor(int resId) { return set("containerListItemPrimaryTextColor", resId); }
        public Builder containerListItemSecondaryTextColor(int resId) { return set("containerListItemSecondaryTextColor", resId); }
        public Builder containerListItemPrimaryBtnBG(int resId) { return set("containerListItemPrimaryBtnBG", resId); }
        public Builder containerListItemPrimaryBtnTextColor(int resId) { return set("containerListItemPrimaryBtnTextColor", resId); }
        public Builder containerListItemSecondaryBtnBG(int resId) { return set("containerListItemSecondaryBtnBG", resId); }
        public Builder containerListItemSecondaryBtnTextColor(int resId) { return set("containerListItemSecondaryBtnTextColor", resId); }
        public Builder gridItemBG(int resId) { return set("gridItemBG", resId); }
        public Builder gridItemFG(int resId) { return set("gridItemFG", resId); }
        public Builder gridItemClose(int resId) { return set("gridItemClose", resId); }
        public Builder gridItemTextColor(int resId) { return set("gridItemTextColor", resId); }
        public Builder gridItemBtnBG(int resId) { return set("gridItemBtnBG", resId); }
        public Builder gridItemBtnTextColor(int resId) { return set("gridItemBtnTextColor", resId); }
        public Builder waitingRoomPrimaryCardBG(int resId) { return set("waitingRoomPrimaryCardBG", resId); }
        public Builder waitingRoomPrimaryCardTextColor(int resId) { return set("waitingRoomPrimaryCardTextColor", resId); }
        public Builder waitingRoomPrimaryCardSecondaryTextColor(int resId) { return set("waitingRoomPrimaryCardSecondaryTextColor", resId); }
        public Builder waitingRoomShareCardBG(int resId) { return set("waitingRoomShareCardBG", resId); }
        public Builder waitingRoomShareCardTextColor(int resId) { return set("waitingRoomShareCardTextColor", resId); }
        public Builder waitingRoomWhatsAppShare(int resId) { return set("waitingRoomWhatsAppShare", resId); }
        public Builder waitingRoomOtherShare(int resId) { return set("waitingRoomOtherShare", resId); }
        public Builder waitingRoomCircleVSBG(int resId) { return set("waitingRoomCircleVSBG", resId); }
        public Builder waitingRoomCircleVSTextColor(int resId) { return set("waitingRoomCircleVSTextColor", resId); }
        public Builder leaderBoardFirstRankBG(int resId) { return set("leaderBoardFirstRankBG", resId); }
        public Builder leaderBoardFirstRankPrimaryTextColor(int resId) { return set("leaderBoardFirstRankPrimaryTextColor", resId); }
        public Builder leaderBoardFirstRankSecondaryTextColor(int resId) { return set("leaderBoardFirstRankSecondaryTextColor", resId); }
        public Builder leaderBoardSecondRankBG(int resId) { return set("leaderBoardSecondRankBG", resId); }
        public Builder leaderBoardSecondRankPrimaryTextColor(int resId) { return set("leaderBoardSecondRankPrimaryTextColor", resId); }
        public Builder leaderBoardSecondRankSecondaryTextColor(int resId) { return set("leaderBoardSecondRankSecondaryTextColor", resId); }
        public Builder leaderBoardThirdRankBG(int resId) { return set("leaderBoardThirdRankBG", resId); }
        public Builder leaderBoardThirdRankPrimaryTextColor(int resId) { return set("leaderBoardThirdRankPrimaryTextColor", resId); }
        public Builder leaderBoardThirdRankSecondaryTextColor(int resId) { return set("leaderBoardThirdRankSecondaryTextColor", resId); }
        public Builder popupBG(int resId) { return set("popupBG", resId); }
        public Builder popupFG(int resId) { return set("popupFG", resId); }
        public Builder popupPrimaryTextColor(int resId) { return set("popupPrimaryTextColor", resId); }
        public Builder popupHighlightTextColor(int resId) { return set("popupHighlightTextColor", resId); }
        public Builder popupInputBG(int resId) { return set("popupInputBG", resId); }
        public Builder popupInputTextColor(int resId) { return set("popupInputTextColor", resId); }
        public Builder popupInputHintColor(int resId) { return set("popupInputHintColor", resId); }
        public Builder popupInputCursorDrawable(int resId) { return set("popupInputCursorDrawable", resId); }
        public Builder popupBtnBG(int resId) { return set("popupBtnBG", resId); }
        public Builder popupBtnTextColor(int resId) { return set("popupBtnTextColor", resId); }
        public Builder btnClose(int resId) { return set("btnClose", resId); }
        public Builder primaryTextColor(int resId) { return set("primaryTextColor", resId); }
        public Builder primaryButtonBG(int resId) { return set("primaryButtonBG", resId); }
        public Builder disabledButtonBG(int resId) { return set("disabledButtonBG", resId); }
        public Builder disabledButtonTextColor(int resId) { return set("disabledButtonTextColor", resId); }
        public Builder primaryButtonTextColor(int resId) { return set("primaryButtonTextColor", resId); }
        public Builder primaryLoaderColor(int resId) { return set("primaryLoaderColor", resId); }
        public Builder bottomSheetBG(int resId) { return set("bottomSheetBG", resId); }
        public Builder bottomSheetPrimaryColor(int resId) { return set("bottomSheetPrimaryColor", resId); }
        public Builder bottomSheetPrimaryButtonBG(int resId) { return set("bottomSheetPrimaryButtonBG", resId); }
        public Builder bottomSheetInputBG(int resId) { return set("bottomSheetInputBG", resId); }
        public Builder bottomSheetInputTextColor(int resId) { return set("bottomSheetInputTextColor", resId); }
        public Builder bottomSheetInputHintColor(int resId) { return set("bottomSheetInputHintColor", resId); }
        public Builder bottomSheetInputCursorDrawable(int resId) { return set("bottomSheetInputCursorDrawable", resId); }
        public Builder bottomSheetSecondaryButtonBG(int resId) { return set("bottomSheetSecondaryButtonBG", resId); }
        public Builder bottomSheetPrimaryButtonTextColor(int resId) { return set("bottomSheetPrimaryButtonTextColor", resId); }
        public Builder bottomSheetSecondaryButtonTextColor(int resId) { return set("bottomSheetSecondaryButtonTextColor", resId); }

        public SDKTheme build() {
            return new SDKTheme(this);
        }
    }
}
