// Stand-in for the Huawei push provider of the push SDK (outside code, not available here).
package cloud.mindbox.mindbox_huawei

import unnamed.PushProvider

object MindboxHuawei : PushProvider("huawei")
