/*
 * Thread subclass that deletes the file at the url of the owning activity's audioItems entry at
 * the given position.
 */
package com.jalvitro.parent.activity;

import com.jalvitro.parent.util.FileUtils;

class AudioFileDeleteThread extends Thread {
    final AudioItemTouchListener owner;
    private final int position;

    AudioFileDeleteThread(AudioItemTouchListener owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void run() {
        // The position must still index the same entry, so this has to run before that entry is
        // removed from audioItems.
        new FileUtils().deleteFile(this.owner.owner.activity.audioItems.get(this.position).url);
        super.run();
    }
}
