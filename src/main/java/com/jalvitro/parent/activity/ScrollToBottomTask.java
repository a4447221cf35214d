/*
 * Moves the chat list selection to position chatMessages.size() - 1. ChatHistoryLoader posts this
 * task 50 ms after a refresh when scrollMode is 0.
 */
package com.jalvitro.parent.activity;

class ScrollToBottomTask implements Runnable {
    final ChatHistoryLoader loader;
    
    ScrollToBottomTask(final ChatHistoryLoader loader) {
        super();
        this.loader = loader;
    }
    
    @Override
    public void run() {
        this.loader.activity.messageListView.setSelection(this.loader.activity.chatMessages.size() - 1);
    }
} // end class ScrollToBottomTask
