package io.github.zallenex.hexlove.registry
