/*
 * Row actions the player adapter handles itself, addressed by position.
 */
package com.evberix.adapter;

interface PlayerGroupListener{
    void onEdit(int pos);
    void onSave(int pos);
    void onCountChanged(int pos, boolean increase);
}
