package com.daltadex.app
