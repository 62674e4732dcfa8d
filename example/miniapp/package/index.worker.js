App({});
Page({ data: { text: 'Example mini-app' } });
