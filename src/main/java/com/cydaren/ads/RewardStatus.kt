/*
 * Three reward states, each carrying no data or behavior.
 */
package com.cydaren.ads

enum class RewardStatus {
    NONE,
    REWARDED,
    EXPIRED
}
