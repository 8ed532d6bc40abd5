/*
 * A Room auto-migration spec with no overrides, so Room's generated migration applies unchanged.
 */
package com.jalnovan.kscore.feed.model.room

import androidx.room.migration.AutoMigrationSpec

class AutoMigration10To11Specs : AutoMigrationSpec
