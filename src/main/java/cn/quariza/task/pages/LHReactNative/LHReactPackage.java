/*
 * React Native asks a ReactPackage for its modules when it builds an instance. Each call here
 * makes a fresh set of seven modules bound to that context, so no two environments share module
 * objects. The package adds no view managers.
 */
package cn.quariza.task.pages.LHReactNative;

import AlvoRa.LRNStorageModule;

import DallaDex.DallaDexModule;

import QuabeTra.YLNetworkingModule;

import RalneNix.RalneNixModule;

import WelmeTo.NavigatorEventManagerModule;
import WelmeTo.WelmeToModule;

import WelsaTix.RNWelsaTixModule;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's native modules, registered in every React Native environment.
 */
public class LHReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList gives a fixed-size list, so the caller cannot add modules to it.
        return Arrays.asList(
                new LRNStorageModule(reactContext),
                new DallaDexModule(reactContext),
                new YLNetworkingModule(reactContext),
                new RalneNixModule(reactContext),
                new WelmeToModule(reactContext),
                new NavigatorEventManagerModule(reactContext),
                new RNWelsaTixModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // An empty immutable list: this package adds nothing to the UI layer.
        return Collections.emptyList();
    }
}
