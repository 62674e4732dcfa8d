/*
 * Unlike Phenix, which keeps memory and disk caches, this stub decodes each fetch anew and has no
 * failure listener.
 */
package com.taobao.phenix.intf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.taobao.phenix.intf.event.IPhenixListener;
import com.taobao.phenix.intf.event.SuccPhenixEvent;

import java.io.InputStream;
import java.net.URL;

// Stand-in for Phenix, Taobao's image loader: a file path is decoded with BitmapFactory, an http(s) url
// is fetched with the JDK's connection, on a background thread; the success listener gets the image
// (or a null one when it could not be read).
public class Phenix {
    private static final Phenix INSTANCE = new Phenix();
    private Context context;

    public static Phenix instance() {
        return INSTANCE;
    }

    public Phenix with(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
        return this;
    }

    public void build() {
    }

    public PhenixCreator load(String path) {
        return new PhenixCreator(path);
    }

    public class PhenixCreator {
        private final String path;
        private IPhenixListener<SuccPhenixEvent> succListener;

        PhenixCreator(String path) {
            this.path = path;
        }

        public PhenixCreator succListener(IPhenixListener<SuccPhenixEvent> listener) {
            this.succListener = listener;
            return this;
        }

        public void fetch() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    try {
                        if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
                            InputStream in = new URL(path).openStream();
                            try {
                                bitmap = BitmapFactory.decodeStream(in);
                            } finally {
                                in.close();
                            }
                        } else if (path != null) {
                            bitmap = BitmapFactory.decodeFile(path);
                        }
                    } catch (Exception e) {
                        bitmap = null;
                    }
                    // A failed load reaches the success listener with a null drawable instead of a
                    // failure event.
                    if (succListener != null) {
                        succListener.a(new SuccPhenixEvent(bitmap == null ? null
                                : new BitmapDrawable(context != null ? context.getResources() : null, bitmap)));
                    }
                }
            }, "Phenix-fetch").start();
        }
    }
}
