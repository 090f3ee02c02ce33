// Stand-in for the belrenor ad SDK internals (not served): an item waiting in the tracking queue.
package com.belrenor.model;

public class QueuedItem {
}
