// Stand-in for the Facebook SDK's callback manager, com.facebook.CallbackManager (not served):
// Factory.create() makes one, as the SDK's factory does; a share dialog registers its callback
// with it.
package com.facebook;

public interface CallbackManager {

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
