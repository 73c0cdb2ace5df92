/*
 * Extends the Unity player activity so that a native library is loaded together with the class.
 * Once Unity's own onCreate has run, it hands the app's AssetManager to native code, and it keeps
 * a static reference to the live activity between creation and destruction.
 */
package com.selreria.shentu3d;

import android.content.res.AssetManager;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

// 自定义Unity Activity继承自UnityPlayerActivity
// 这样我们就可以更加容易地扩展我们自己的功能，比如加载SO库
public class CustomUnityPlayerActivity extends UnityPlayerActivity {
    static {
        System.loadLibrary("stmobile");
    }

    private native void native_onStart(AssetManager manager);

    static UnityPlayerActivity mainActivity;

    /**
     * 在Unity启动时，Unity会调用这个方法启动Unity
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //传入AssetManager实例
        mainActivity = this;
        native_onStart(getAssets());

    }

    /**
     * 在Unity退出时，Unity会调用这个方法关闭Unity
     * 在这个方法中主要做一些释放资源的工作
     * */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field on destroy stops the static reference from holding a finished
        // activity.
        mainActivity = null;
    }

}
