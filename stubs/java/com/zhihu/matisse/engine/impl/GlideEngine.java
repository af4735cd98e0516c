// Stand-in for the Matisse library (com.zhihu.matisse), which is not served here: only the members
// the app calls. The system picker draws its own thumbnails, so the engine has nothing to do.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
