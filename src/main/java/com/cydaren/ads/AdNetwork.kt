package com.cydaren.ads

/**
 * An ad network, handed to the caller once it is initialised.
 */
interface AdNetwork
