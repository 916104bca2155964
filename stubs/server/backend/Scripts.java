// The backend stand-in's scripts: one answer per PHP file the app calls, each answering its actions from the Store.
package backend;

import java.util.Map;

class Scripts {

    static void register(Map<String, Backend.Script> scripts) {
    }
}
