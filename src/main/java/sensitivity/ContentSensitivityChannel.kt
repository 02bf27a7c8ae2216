package sensitivity

import contentsensitivity.ContentSensitivityHandler

/** The sensitive-content channel; handler is set by the view that answers its calls. */
class ContentSensitivityChannel(var handler: ContentSensitivityHandler?)
