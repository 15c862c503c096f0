package com.sollaro.osmessenger.Activities.ViewMap;

/** A location shared in a group chat: the same screen and extras ("lat", "lng", "map_text") as a personal one. */
public class ViewMapGroupActivity extends ViewMapPersonalActivity {
}
