// Stand-in for the QQ SDK (com.tencent.connect.auth.QQAuth), written for this project.
// The app only names it as a field type.
package com.tencent.connect.auth;

public class QQAuth {
}
